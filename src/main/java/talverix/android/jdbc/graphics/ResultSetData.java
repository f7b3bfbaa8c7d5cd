/*
 * Copies numeric chart data out of an ExtendedResultSet once, when constructed. Columns whose
 * metadata reports a link become series, and rows for which isRowVisible returns false become
 * chart rows, each with a category string read from the title column. The constructor walks the
 * result set twice: first to count those rows and size the arrays, then to fill the values and
 * track the overall minimum and maximum. It rewinds with beforeFirst after each walk. Getters read
 * the cached arrays; the title, row filter and buildTree go back to the result set and its
 * metadata.
 */
package talverix.android.jdbc.graphics;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.graphics.render.TreeNode;

import java.sql.SQLException;
import java.util.ArrayList;

public class ResultSetData
{
	/**
	 * Shared with callers through getResultSet; the constructor and buildTree move its cursor.
	 */
	private ExtendedResultSet resultSet;
	/** Indexes in resulset of columns to be graphed */
	private ArrayList columnIndexes;
	/** Series titles */
	private ArrayList seriesTitles;
	/** Series labels (after nicknames) */
	private ArrayList labels;
	
	/** Series column names (as returned in resultset) */
	private ArrayList columnNames;
	
	/** label of categories */
	private String category;
		
	/**
	 * Fixed by the constructor: the number of linked columns and the number of kept rows, which
	 * size values and categories.
	 */
	private int seriesCount;
	private int rowCount;
	
	/** Array of values.*/
	private double[][] values;
	/**
	 * Start at opposite extremes so the first value read replaces both; with no rows or no series
	 * they keep these values.
	 */
	private double maxValue = -Double.MAX_VALUE;
	private double minValue = Double.MAX_VALUE;
	
	/** Category strings of each row */
	private String[] categories;
	/**
	 * Only meaningful after computeSums has run.
	 */
	private double maxSum = Double.MIN_VALUE;
	private double minSum = Double.MAX_VALUE;
	
	public ResultSetData(ExtendedResultSet resultSet) throws SQLException {
		this.resultSet = resultSet;
		
		ColumnMetadata metaInfo = resultSet.getMetaInfo();
		
		// compute table data
		columnIndexes = new ArrayList();
		seriesTitles = new ArrayList();
		labels		 = new ArrayList();
		columnNames	 = new ArrayList();
		
		// A 1-based column index, used directly with getString in the second walk.
		int			categoryIndex = metaInfo.getColumnIndex(resultSet.getTitle());
		
		category = metaInfo.getColumnLabel(categoryIndex);
		
		// Metadata indexes are 1-based, hence i + 1; the four lists grow together, so position k
		// in each describes series k.
		for (int i=0; i<metaInfo.getColumnCount(); i++)
		{
			if (metaInfo.hasLink(i + 1)) {
				labels.add(metaInfo.getColumnLabel(i + 1));
				columnNames.add(metaInfo.getColumnName(i + 1));
				columnIndexes.add(i+1);
				seriesTitles.add(metaInfo.getLink(i + 1));
				
			}
		}
		
		resultSet.beforeFirst();
		int visibleRows=0;
		while (resultSet.next())
		{
			// getRow is 1-based while isRowVisible is given row - 1; rows for which it returns
			// false are counted.
			if (!resultSet.isRowVisible(resultSet.getRow()-1)) visibleRows++;
		}
				
		seriesCount = columnIndexes.size();
		rowCount = visibleRows;
		
		// compute values
		values = new double[rowCount][seriesCount];
		
		categories = new String[rowCount];
		
		// This walk must apply the same hasLink and isRowVisible tests as the counting walk, or
		// curRow and seriesIndex would leave the array bounds.
		resultSet.beforeFirst();
		// removed filtered rows
		int curRow=0;
		while (resultSet.next()) 
		{
			if (!resultSet.isRowVisible(resultSet.getRow()-1)) 
			{
				int seriesIndex=0;
				for (int i=0; i<metaInfo.getColumnCount(); i++)
				{
					if (!metaInfo.hasLink(i + 1)) continue;

					double val = resultSet.getDouble(i + 1 );
					values[curRow][seriesIndex] = val;

					maxValue = Math.max(maxValue, val);
					minValue = Math.min(minValue, val);
					
					seriesIndex++;
				}
				
				categories[curRow] = resultSet.getString(categoryIndex);
				
				curRow++;
			}
		}
		// Rewinds so that later readers such as buildTree start before the first row.
		resultSet.beforeFirst();
	}

	public String getTitle() {
		return resultSet.getLayout();
	}
	
	public void setTitle(String val) {
		resultSet.setLayout(val);
	}
	
	public void setSeriesTitles(String val) {
		// Gives every linked column the same title, both in the cached list and in the metadata
		// link.
		int seriesIndex = 0;
		ColumnMetadata mi = resultSet.getMetaInfo();
		
		for (int i=0; i<mi.getColumnCount(); i++)
		{
			if (!mi.hasLink(i + 1)) continue;

			setSeriesTitle(seriesIndex, val); 
			mi.setLink(i + 1, val);
			seriesIndex++;
		}		
	}
	
	public String getCategoryName() {
		return category;
	}

	/**
	 * PieRender passes {0, 1, 2} here; buildTree reads each entry as a 0-based column forming one
	 * tree level.
	 */
	public void setRowFilter(int[] rowIndexes) {
		resultSet.setColumnIndexes(rowIndexes);
	}
	
	public int[] getRowIndexes() {
		return resultSet.getColumnIndexes();
	}
	
	public boolean isFiltered() {
		return resultSet.hasColumnIndexes();
	}	
	
	public String[] getCategories() {
		return categories;
	}
	
	public String getLabel(int index) {
		// Falls back to the raw column name when a column has no label.
		return labels.get(index) != null ? (String)labels.get(index) : (String)columnNames.get(index);
	}
	
	/** Returns values for command index*/
	public double[] getSeriesValues(int commandIndex) {
		// Copies one series column into a fresh array, so changes by the caller do not reach
		// values.
		double[] res = new double[rowCount];
		for (int i=0; i<rowCount; i++){
			res[i] = values[i][commandIndex]; 
		}
		return res;
	}
	
	public String getSeriesTitle(int index) {
		return (String)seriesTitles.get(index);
	}
	
	public void setSeriesTitle(int index, String value) {
		seriesTitles.set(index, value);
	}
	
	/**
	 * Example: rows {2, 3} and {-1, 4} give sums 5 and 3, so maxSum is 5 and minSum 3; with no
	 * rows both keep these start values.
	 */
	public void computeSums() {
		maxSum = -Double.MAX_VALUE;
		minSum = Double.MAX_VALUE;
		
		for (int j=0; j<rowCount; j++) {
			double sum = 0;
			// sum of all series values of a row
			for (int i=0; i<seriesCount; i++) sum += values[j][i];
			
			maxSum = Math.max(maxSum, sum);
			minSum = Math.min(minSum, sum);
		}
	}
	
	public double getMaxSum() {
		return maxSum;
	}
	
	public double getBaseline() {
		return 0;
	}
	
	public double getMaxValue() {
		return maxValue;
	}
	
	public double getMinValue() {
		return minValue;
	}
	
	public int getSeriesCount() {
		return seriesCount;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public ExtendedResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * Each filtered column is one level, and the last column's double is every node's amount.
	 * Trace with levels (A, x), (A, y), (B, x): row one opens parent A under root and x under it;
	 * row two adds a second A node under root and y under the first A; row three opens B, and
	 * because a higher level broke, x opens anew under B.
	 */
	public TreeNode buildTree() throws SQLException {
		resultSet.beforeFirst();
		int[] 			columnIndexes = this.getRowIndexes();
		int 			nColumns = resultSet.getMetaInfo().getColumnCount();
		// Null means no previous value, so the first kept row opens a parent at every level.
		String 			oldBreakerValues[] = new String[columnIndexes.length];
        					
		for (int i=0; i<columnIndexes.length; i++)
		{
			oldBreakerValues[i] = null;
		}

		TreeNode 		root;
		TreeNode 		prevNodes[] = new TreeNode[columnIndexes.length];
		
		root = new TreeNode(null, "ROOT", (float)1, 0);
		
		while (resultSet.next()) 
		{
			/*
			 * Check if row is not filtered
			 */
			if (resultSet.isRowVisible(resultSet.getRow()-1)) 
			{
				// Rows for which isRowVisible is true are skipped, matching the constructor's row
				// selection.
				continue;		
			}
			
			// Once one level opens a new parent, every deeper level of the same row opens one too.
			boolean higherBroken = false;
			for (int r=0; r<columnIndexes.length; r++)
			{
				int			columnIndex = columnIndexes[r];
				String 		sVal = resultSet.getString(columnIndex + 1);
				
				// An empty value leaves higherBroken and prevNodes unchanged, so the next level
				// attaches to the parent from the nearest earlier level.
				if (sVal == null || sVal.length() == 0) continue; // skip empty values
				
				TreeNode 	rowNode;
				boolean 	createBreaker = false;
				
				/*
				 * Check if tree value should be broken to next level
				 */
				if (higherBroken || (oldBreakerValues[r] == null) ||
					((sVal.length() > 0) &&
					 (!sVal.equals(oldBreakerValues[r])))) createBreaker = true;
				
				// A value repeated from the previous row adds a node under the current parent, but
				// it does not become a parent for deeper levels. Only a changed value, or any value
				// under a newly opened parent, does.
				if (!createBreaker) {
					TreeNode parentNode = (r > 0 ? prevNodes[r-1] : root);
					
					parentNode.addChild(new TreeNode(root, oldBreakerValues[r],
						((float)resultSet.getDouble(nColumns)),
							parentNode.getDepth() + 1));
				}
				else {
					TreeNode parentNode = (r > 0 ? prevNodes[r-1] : root);
					rowNode = new TreeNode(root, sVal,
						((float)resultSet.getDouble(nColumns)), 
						parentNode.getDepth() + 1);
					parentNode.addChild(rowNode);
					
					// Remembered for comparison with the next row and as the parent for the next
					// level.
					oldBreakerValues[r] = sVal;
					prevNodes[r] = rowNode;
					higherBroken = true;
				}
			}
		}
		
		return root;
	}
}
