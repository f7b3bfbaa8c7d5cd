package talverix.android.jdbc.data;

import java.util.ArrayList;

/**
 * Rows of a result set grouped by its leading span columns into a RowNode tree. Each terminal node
 * holds the result sets of its group. The numeric columns after the span columns are the data
 * columns a view can measure by.
 */
public class ResultTree {
    private ExtendedResultSet resultSet;
    private RowNode tree;
    private String[] headerNames;
    private int spanCount;
    private boolean keepJsonHeader;
    private ColumnMetadata metaData;
    private ArrayList<String> columnNames = new ArrayList<String>();
    private ArrayList<Integer> columnIndexes = new ArrayList<Integer>();

    public ResultTree(ExtendedResultSet resultSet, ArrayList rows, String[] headerNames, int spanCount, boolean keepJsonHeader) {
        this.resultSet = resultSet;
        this.headerNames = headerNames;
        this.spanCount = spanCount;
        this.keepJsonHeader = keepJsonHeader;
        this.tree = new RowNode(null);
        for (Object item : rows) {
            RowData row = (RowData) item;
            tree.addRow(0, row.getValues(), row.getHeaders());
        }
        if (resultSet != null) {
            metaData = resultSet.getMetaInfo();
        } else if (rows.size() > 0 && ((RowData) rows.get(0)).getHeaders().length > 0) {
            metaData = ((RowData) rows.get(0)).getHeaders()[0].getMetaInfo();
        }
        if (metaData != null) {
            for (int col = spanCount + 1; col <= metaData.getColumnCount(); col++) {
                if (metaData.isNumeric(col)) {
                    columnNames.add(metaData.getColumnName(col));
                    columnIndexes.add(col);
                }
            }
        }
    }

    public RowNode getTree() {
        return tree;
    }

    public ExtendedResultSet getResultSet() {
        return resultSet;
    }

    public String[] getHeaderNames() {
        return headerNames;
    }

    public boolean isKeepJsonHeader() {
        return keepJsonHeader;
    }

    /**
     * Names of the data columns, in column order.
     */
    public ArrayList getColumnNames() {
        return columnNames;
    }

    public boolean isColumnPresent(int index) {
        return index >= 0 && index < columnIndexes.size();
    }

    public String getColumnLabel(int index) {
        return metaData.getColumnLabel(columnIndexes.get(index));
    }

    /**
     * The range styles of a data column, or null.
     */
    public LegendEntry[] getColumnObjects(int index) {
        return metaData.getRangeStyles(columnIndexes.get(index));
    }
}
