/*
 * Holds a JDBC result set entirely in memory as a list of Object[] rows with a 0-based cursor. It
 * is built from arrays or lists, by draining another result set, or by copying a row window,
 * optionally limited to some columns, from another ExtendedResultSet. Typed getters convert the
 * stored objects on demand; the updaters write straight into the current row array, and insert,
 * update and cancel combine the base class's edit mode with a saved row number. refresh filters
 * rows against column captions, setColumnSortOrder sorts them, and query groups rows by their
 * leading span columns into a ResultTree, calling split to cut out child result sets whose
 * constructors move this set's cursor and put it back. Closing sets the metadata to null, which
 * every cursor check treats as closed; many stream, calendar and other JDBC calls throw an
 * unsupported operation error.
 */
package talverix.android.jdbc.memory;

import android.util.SparseBooleanArray;

import talverix.android.activity.BaseActivity;
import talverix.android.geometry.Geometry;
import talverix.android.geometry.GeometryParser;
import talverix.android.jdbc.data.BlobRef;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ExtendedSqlException;
import talverix.android.jdbc.data.ResultSetHeaderInfo;
import talverix.android.jdbc.data.ResultSetPrinter;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.jdbc.data.RowData;
import talverix.android.jdbc.sqlite.AndroidResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.ClickableItem;
import talverix.android.soap.parsers.objects.SoapObjectItem;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBMemoryResultSet extends ExtendedResultSet {

    /**
     * Column names and types, and also the open flag: close sets it to null and checkOpen then
     * rejects every cursor move. setMetadata must run before setRows, which hands this object to
     * it.
     */
    private ColumnMetadata metadata;
    /**
     * Live row list, each entry an Object[] with one cell per column, indexed by rowIndex.
     * Constructors that take a list keep the caller's list itself, so outside changes to it show
     * up here.
     */
    private ArrayList rows;

    /**
     * The unfiltered rows while a refresh filter is active; null when no filter is set.
     */
    private ArrayList originalRows;

    /**
     * 1-based row numbers, as returned by getRow, recorded by markInserted and read by
     * rowInserted. Created lazily, and its entries are not shifted when rows are deleted or
     * filtered.
     */
    private SparseBooleanArray insertedRows2;
    /**
     * 1-based row numbers recorded by initFormats and read by isNewRowPending; null until the
     * first row is recorded.
     */
    private SparseBooleanArray updatedRows;

    /**
     * 1-based row number from getRow, taken by moveToInsertRow before the blank row is appended;
     * cancelRowUpdates and moveToCurrentRow pass it to absolute to go back there. 0 means the
     * cursor was before the first row.
     */
    private int savedRow2;

    /**
     * Position if the cursor
     */
    private int rowIndex;

    /**
     * Number of columns
     */
    private int columnCount;

    /**
     * The last value read was null or not
     */
    private boolean lastWasNull;

    /**
     * getConcurrency reports only the read-only value, even though the update methods below write
     * into the rows; updatableConcurrency is not read within this class.
     */
    int readOnlyConcurrency = ResultSet.CONCUR_READ_ONLY;
    int updatableConcurrency = ResultSet.CONCUR_UPDATABLE;

    /**
     * isRowVisible and isCached only test whether a boxed 0-based row index is present as a key;
     * the values are never read here.
     */
    private HashMap markedRows;
    /**
     * Maps a 1-based column number to per-row arrays of clickable items indexed by row-1. The
     * first constructor fills missing captions and columnSizes from it; getColumnOverride resolves
     * items from it.
     */
    private HashMap columnDetails;
    /**
     * Maps an Integer key to a String[]. The first constructor marks flaggedColumns from each
     * array's non-null positions; getColumnText looks up key column-1 and reads entry row-1.
     */
    private HashMap groupNames;
    /**
     * Byte arrays by string key, served by getColumnBytes.
     */
    private HashMap iconData;
    /**
     * One flag per column, built only by the first constructor; elsewhere it stays null and
     * hasColumnBlob answers false.
     */
    private boolean[] flaggedColumns;
    /**
     * Largest number of detail items any row has, per column at index column-1; null outside the
     * first constructor, so hasColumnOverride then falls back to 0.
     */
    private int[] columnSizes;

    @Override
    public ResultSetMetaData getMetaData() {
        // Returns the same ColumnMetadata object as getMetaInfo, not a copy, so changes made
        // through it affect this result set; null once closed.
        return getMetaInfo();
    }

    /**
     * Builds the set from prepared rows plus display data. columnDetails and groupNames must be
     * non-null, since both are walked without null checks and their contents are used as array
     * indexes.
     */
    public DBMemoryResultSet(ColumnMetadata metadata,
                             ArrayList rows, HashMap markedRowsArg,
                             HashMap columnDetailsArg,
                             HashMap groupNamesArg,
                             HashMap iconDataArg)  {

        markedRows = markedRowsArg;
        columnDetails = columnDetailsArg;
        groupNames = groupNamesArg;
        iconData = iconDataArg;

        // setMetadata must come first: it sets columnCount, which sizes the arrays below, and
        // setRows passes this object to the metadata.
        setMetadata(metadata);
        setRows(rows);

        int mysize = rows.size();

        this.columnSizes = new int[columnCount];
        // One code-to-caption map shared by all columns and rows, so a caption seen on any earlier
        // item can fill a later item that has the same code.
        HashMap colNames = new HashMap();

        Set s = columnDetails.keySet();
        Iterator it = s. iterator();
        while (it.hasNext()) {
            Integer col = (Integer) it.next();
            ClickableItem[][] dets = (ClickableItem[][]) columnDetails.get(col);
            for (int row = 0 ; row < dets.length; row++) {
                if (dets[row] != null) {
                    for (int inner = 0; inner < dets[row].length; inner++) {
                        // Every detail item must be a SoapObjectItem, or this cast throws
                        // ClassCastException.
                        SoapObjectItem obj = (SoapObjectItem) dets[row][inner];
                        // An item with a caption records it; an item without one takes the caption
                        // last recorded for its code. Example: items (code 7, caption Open) then
                        // (code 7, no caption) both end up captioned Open; if the uncaptioned one
                        // comes first it is set to null, as nothing is recorded yet. Column order
                        // follows the HashMap's key order.
                        if (obj.getCaption() != null) {
                            colNames.put(obj.getCode(), obj.getCaption());
                        } else {
                            obj.setCaption((String) colNames.get(obj.getCode()));
                        }
                    }
                }

                if (dets[row] != null) {
                    // Keeps the maximum item count per column; keys are 1-based columns, so col-1
                    // indexes the array. Example: rows holding 2, none and 3 items give
                    // columnSizes[col-1] = 3.
                    if (this.columnSizes[col - 1] < dets[row].length) {
                        this.columnSizes[col - 1] = dets[row].length;
                    }
                }
            }
        }

        this.flaggedColumns = new boolean[this.columnCount];
        s = groupNames.keySet();
        it = s. iterator();
        while (it.hasNext()) {
            Integer col = (Integer) it.next();
            String[] cols = (String[]) groupNames.get(col);
            // Marks flaggedColumns by position within each names array, not by the map key, so no
            // array may be longer than the column count or the write goes out of bounds.
            for (int row = 0 ; row < cols.length; row++) {
                if (cols[row] != null) {
                    flaggedColumns[row] = true;
                }
            }
        }

        // Starts before the first row, so the first next() moves to row 1.
        beforeFirst();
        if (debugLogging) LogUtils2.logDebug(this, "init", "size=" + mysize + "x" + columnCount);
    }

    /**
     * Wraps the row arrays into a list without copying them, so later updates write into the
     * caller's arrays.
     */
    public DBMemoryResultSet(String[] colNames, Object[][] rows) {
        this(colNames, toArrayList(rows));
    }

    private static ArrayList toArrayList(Object[][] rows) {
        ArrayList ret = new ArrayList();
        for (int i = 0 ; i < rows.length ; i++) {
            ret.add(rows[i]);
        }
        return ret;
    }

    /**
     * Infers each column's SQL type from its first non-null value, scanning down the rows. Only
     * the first row's width is checked against colNames.
     */
    public DBMemoryResultSet(String[] colNames, ArrayList rows)  {
        int[] typs = new int[colNames.length];
        if (rows.size() > 0) {
            Object[] data = (Object[]) rows.get(0);
            if (data.length != colNames.length) {
                // sneakyThrow lets the checked ExtendedSqlException escape a constructor that
                // declares none.
                throw sneakyThrow(new ExtendedSqlException("asymetric result set metadata, columns=" + colNames.length + " data[0]=" + data.length));
            }
            for (int col = 0; col < typs.length; col++) {
                Object obj = data[col];
                // Example: column values null, null, 5 (an Integer) give INTEGER; a column null in
                // every row passes null to getSqlType and becomes CHAR.
                for (int row = 1; row < rows.size() && obj == null; row++) {
                    obj  = ((Object[]) rows.get(row))[col];
                }
                typs[col] = getSqlType(obj);
            }
        } else {
            for (int col = 0; col < typs.length; col++) {
                // With no rows there is nothing to infer from, so every column is typed CHAR.
                typs[col] = Types.CHAR;
            }
        }
        setMetadata(new ColumnMetadata(colNames, typs));
        setRows(rows);
        beforeFirst();
    }

    /**
     * Types are taken as given, one per name, with no check against the row widths.
     */
    public DBMemoryResultSet(String[] colNames, int[] typs, ArrayList rows)  {
        setMetadata(new ColumnMetadata(colNames, typs));
        setRows(rows);
        beforeFirst();
    }

    /**
     * Copies every row the source still has ahead of its cursor, so the source is left at its end
     * and is not rewound. Each row becomes a new Object[] of getObject values; the loop variable
     * counts 1-based columns.
     */
    public DBMemoryResultSet(AndroidResultSet sourceResultSet)  {
        ColumnMetadata mysrc = sourceResultSet.getMetaInfo();
        int colCount = mysrc.getColumnCount();
        ArrayList rows = new ArrayList();
        while (sourceResultSet.next()) {
            Object[] rowData = new Object[colCount];
            for (int row = 1; row <= colCount; row++) {
                rowData[row-1] = sourceResultSet.getObject(row);
            }
            rows.add(rowData);
        }
        // Metadata is copied only after the rows are read; setMetadata then setRows keeps the
        // required order.
        setMetadata(new ColumnMetadata(mysrc));
        setRows(rows);
        beforeFirst();
    }

    /**
     * Shares the given list and takes the source's parser and a copy of its metadata; getObject
     * assumes each row has at least as many cells as that metadata has columns.
     */
    public DBMemoryResultSet(ExtendedResultSet sourceResultSet,
                             ArrayList rows)  {
        if (sourceResultSet.getParser() != null) {
            setParser(sourceResultSet.getParser());
        }
        setMetadata(new ColumnMetadata(sourceResultSet.getMetaInfo()));
        setRows(rows);
        beforeFirst();
    }

    /**
     * Uses the given metadata object itself, not a copy.
     */
    public DBMemoryResultSet(ColumnMetadata metainfo,
                             ArrayList rows)  {
        setMetadata(metainfo);
        setRows(rows);
        beforeFirst();
    }

    /**
     * Copies a window of rows: start is the 0-based index of the first row, maxRows the most rows
     * taken. The source cursor is put back afterwards, which query relies on because it calls
     * split while it is iterating this same cursor.
     */
    public DBMemoryResultSet(ExtendedResultSet sourceResultSet,
                             int start, int maxRows)
        throws SQLException {

        if (sourceResultSet.getParser() != null) {
            setParser(sourceResultSet.getParser());
        }
        setMetadata(new ColumnMetadata(sourceResultSet.getMetaInfo()));

        // getRow is 1-based, and absolute(beforeMove) maps it back to the same position.
        int beforeMove = sourceResultSet.getRow();
        ArrayList rowData;
        rowData = new ArrayList();

        // For a DBMemoryResultSet source, absolute(start) sets rowIndex to start-1, so the
        // following next() lands on 0-based index start.
        sourceResultSet.absolute(start);
        while (sourceResultSet.next()) {
            // The counter drops before each row, so at most maxRows rows are taken. Example: start
            // 2 and maxRows 3 on 10 rows copy indexes 2, 3 and 4; the fourth next() drops it to -1
            // and stops. maxRows 0 copies nothing.
            maxRows--;
            if (maxRows < 0) {
                break;
            }
            // For a DBMemoryResultSet source, getCurrentRow returns the source's row array itself,
            // so the window shares rows with its parent and an update through either is seen by
            // both.
            rowData.add(sourceResultSet.getCurrentRow());
        }
        // No beforeFirst call here, so rowIndex keeps its field default of 0 and the new set
        // starts on its first row; the projecting constructor below does the same.
        setRows(rowData);
        sourceResultSet.absolute(beforeMove);
    }

    /**
     * Like the window constructor above but keeps only the named columns, in the order given,
     * copying the values into a fresh array per row, so the projection does not share row arrays
     * with its source.
     */
    public DBMemoryResultSet(ExtendedResultSet sourceResultSet,
                             String[] useColumns,
                             int start, int maxRows)
        throws SQLException {

        if (sourceResultSet.getParser() != null) {
            setParser(sourceResultSet.getParser());
        }
        setMetadata(new ColumnMetadata(sourceResultSet, useColumns));

        // Column positions are looked up by name once; the metadata's column count drives the
        // loop, so it must not exceed useColumns.length.
        int numCols = metadata.getColumnCount();
        int[] indexes = new int[numCols];
        for (int index = 0 ; index < indexes.length ; index++) {
            indexes[index] = sourceResultSet.findColumn(useColumns[index]);
        }

        int beforeMove = sourceResultSet.getRow();

        ArrayList rowData;
        rowData = new ArrayList();

        sourceResultSet.absolute(start);
        while (sourceResultSet.next()) {
            maxRows--;
            if (maxRows < 0) {
                break;
            }
            Object[] data = new Object[numCols];
            // The loop variable walks columns; each value comes from the source column found for
            // the same position.
            for (int row = 0; row < numCols ; row++) {
                data[row] = sourceResultSet.getObject(indexes[row]);
            }
            rowData.add(data);
        }
        setRows(rowData);
        sourceResultSet.absolute(beforeMove);
    }

    @Override
    public String toString() {
        // pos is the raw 0-based rowIndex, -1 before the first row; after close, metadata prints
        // as null and cols as 0.
        StringBuilder buf = new StringBuilder(256);
        buf.append("DBMemoryResultSet {");
        buf.append(" cols: ");
        buf.append(columnCount);
        buf.append(" pos: ");
        buf.append(rowIndex);
        buf.append(" metadata: ");
        buf.append(metadata);
        buf.append(" }");
        return buf.toString();
    }

    /**
     * Records the current 1-based row in updatedRows, where isNewRowPending looks. Before the
     * first row getRow is 0, and 0 is what gets recorded.
     */
    public void initFormats() {
        if (updatedRows == null) {
            updatedRows = new SparseBooleanArray();
        }
        updatedRows.put(getRow(), Boolean.TRUE);
    }

    /**
     * Records the current 1-based row for rowInserted; seekTo calls it when an insert is
     * committed.
     */
    public void markInserted() {
        if (insertedRows2 == null) {
            insertedRows2 = new SparseBooleanArray();
        }
        insertedRows2.put(getRow(), Boolean.TRUE);
    }

    /**
     * Appends a column under its lower-case name. Each row in rows is replaced by a copy one cell
     * longer whose new last cell is null, so windows that shared the old arrays keep them, and
     * originalRows is left as it is.
     */
    public void addColumn(String fieldName, int type) {
        metadata.addColumn(fieldName.toLowerCase(), type);
        columnCount++;
        for (int i=0 ; i<rows.size() ; i++) {
            Object[] orig = (Object[]) rows.get(i);
            Object[] neworig = new Object[orig.length + 1];
            System.arraycopy(orig, 0, neworig, 0, orig.length);
            rows.set(i, neworig);
        }
    }

    /**
     * Scans from the first row for one whose key columns equal keyValues position by position,
     * using equals; two nulls match, one null does not. On a match it returns true with the cursor
     * on that row; otherwise the cursor ends on the last row. keyValues must be at least as long
     * as keyFields.
     */
    @SuppressWarnings("nls")
    public boolean hasRow(String[] keyFields, Object[] keyValues) throws SQLException {
        for (beforeFirst() ; next() ; ) {
            int col;
            for (col=0 ; col < keyFields.length ; col++) {
                Object nfObj = this.getObject(findColumn(keyFields[col]));
                Object oObj = keyValues[col];
                if (nfObj == null && oObj == null) {
                    continue;
                } else if (nfObj == null || oObj == null) {
                    break;
                } else if (nfObj.equals(oObj)) {
                    continue;
                } else {
                    break;
                }
            }
            // col reaches keyFields.length only when no key broke out. With an empty keyFields any
            // row matches, so the result is true whenever a row exists.
            if (col == keyFields.length) {
                return true;
            }
        }
        return false;
    }

    /**
     * Filters the rows, using each column's caption as that column's filter text; columns whose
     * caption is null or blank take no part.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void refresh() throws SQLException {

        ArrayList visibleColumns = new ArrayList();
        ArrayList searchValues = new ArrayList();

        ColumnMetadata myMeta = getMetaInfo();

        // Captions are trimmed and upper-cased once here, so the text comparison below only
        // upper-cases the cell. Example: caption " ab " becomes "AB" and matches a cell "Cab".
        for (int col = 0 ; col < myMeta.getColumnCount() ; col++) {
            String filter = myMeta.getCaption(col+1);
            if (filter != null && filter.trim().length() > 0) {
                visibleColumns.add(col+1);
                searchValues.add(filter.toUpperCase().trim());
            }
        }

        if (visibleColumns.size() > 0) {
            ArrayList filtered = new ArrayList();
            if (this.originalRows != null) {
                // filter was already active, get the right rows
                this.rows = this.originalRows;
            }
            // The cursor walks the full list chosen above, so each refresh filters afresh rather
            // than narrowing the previous result.
            beforeFirst();
            while (next()) {
                boolean accepted = true;
                for (int col = 0 ; col < visibleColumns.size() && accepted; col++) {
                    int column = (Integer) visibleColumns.get(col);
                    Object obj = getObject(column);
                    String search = (String) searchValues.get(col);
                    // search comes from a trimmed caption and is never null, so a null cell always
                    // reaches the else branch and the row is kept.
                    if (obj != null || search != null) {
                        if (obj != null && search != null) {
                            // Numeric columns must hold Number values. A leading '>', '<' or '!'
                            // selects greater, less or not-equal against the rest of the text;
                            // anything else must equal the parsed number. Example: ">10" accepts
                            // 12.5 and rejects 10.
                            if (myMeta.isNumeric(column)) {
                                double dObj = ((Number) obj).doubleValue();
                                try {
                                    // A single character leaves no room for an operator plus a
                                    // number, so it is parsed whole for equality.
                                    if (search.length() > 1) {
                                        switch (search.charAt(0)) {
                                        case '>':
                                            Number amount = getNumberFormat().parse(search.substring(1).trim());
                                            accepted = dObj > amount.doubleValue();
                                            break;
                                        case '<':
                                            amount = getNumberFormat().parse(search.substring(1).trim());
                                            accepted = dObj < amount.doubleValue();
                                            break;
                                        case '!':
                                            amount = getNumberFormat().parse(search.substring(1).trim());
                                            accepted = dObj != amount.doubleValue();
                                            break;
                                        default:
                                            amount = getNumberFormat().parse(search);
                                            accepted = dObj == amount.doubleValue();
                                        }
                                    } else {
                                        Number amount = getNumberFormat().parse(search);
                                        accepted = dObj == amount.doubleValue();
                                    }
                                } catch (ParseException pe) {
                                    // Text the number format cannot parse rejects the row instead
                                    // of failing the whole refresh.
                                    pe.printStackTrace();
                                    accepted = false;
                                }
                            } else {
                                // Other columns match when the cell's text contains the filter
                                // text anywhere.
                                accepted =  obj.toString().toUpperCase().indexOf(search) > -1;
                            }
                        } else {
                            // stops checking this row, keeping it as accepted
                            break;
                        }
                    }
                }

                if (accepted) {
                    // Keeps the row array itself, not a copy, so edits on a filtered row also
                    // change the unfiltered list.
                    filtered.add(getCurrentRow());
                }
            }
            // Saved only the first time, so after several refresh calls originalRows still holds
            // the full list.
            if (this.originalRows == null) {
                this.originalRows = this.rows;
            }
            this.rows = filtered;
            LogUtils2.logDebug(this, "setFilter", "set selection to " + filtered.size() + " row(s), colums=" + visibleColumns + " values=" + searchValues);
        } else {
            // No filter text left: the full list comes back and originalRows is cleared.
            if (originalRows != null) {
                this.rows = this.originalRows;
                this.originalRows = null;
            }
           LogUtils2.logDebug(this, "setFilter", "Restored original query as no filter set to " + this.rows.size() + " row(s)");
        }
        // Every outcome ends before the first row, since positions in the old list no longer
        // apply.
        beforeFirst();
    }

    @Override
    public int getRowLimit() {
        return -1;
    }

    /**
     * Groups rows into a ResultTree. Columns with a nonzero span count are the group levels; a row
     * closes the running group when the snapshot of those values reports a change, and each
     * group's rows are cut out with split. Without span columns every row becomes its own group
     * keyed by its first column.
     */
    @Override
    public ResultTree query(BaseActivity callback, boolean keepJsonHeader) throws SQLException {
        if (debugLogging) LogUtils2.logDebug(this, "group", "starting group of " + getRowCount() + " row(s)");
        String keyColumn = metadata.getKeyColumn();
        // Grouping needs a key column; without one this fails before the cursor moves.
        if (keyColumn == null) {
            throw new SQLException("unable to group ResultSet cause no key column found before first header");
        }

        // BEGIN: check for valid span
        SparseBooleanArray fl = new SparseBooleanArray();
        boolean off = false;
        // Span columns must form a leading block and carry distinct ids. Example: spans 1, 2, 0, 0
        // pass; 1, 0, 2 fails at column 3 and names column 2; 1, 1, 0 fails as a duplicate id.
        for (int c=1 ; c<=columnCount ; c++) {
            int span = metadata.getSpanCount(c);
            if (span == 0) {
                off = true;
            }
            if (span != 0) {
                if (off) {
                    // --c only shifts the name in the message to the non-group column before; the
                    // throw ends the loop anyway.
                    throw new SQLException("unable to group ResultSet containing groups after non group column " + metadata.getColumnName(--c));
                }
                int i = fl.indexOfKey(span);
                if (i > -1) {
                    throw new SQLException("unable to group ResultSet with duplicate group id " + span + " on column " + metadata.getColumnName(c));
                }
                fl.put(span, true);
            }
        }
        // END: check for valid span

        int colCount = metadata.countSpans();
        ArrayList lrowData = new ArrayList();
        // Rewinds because the grouping loop below reads every row with next().
        beforeFirst();

        ResultTree ret;

        if (colCount > 0) {
            RowSnapshot snap = new RowSnapshot(this, colCount);

            String[] headerNames = new String[colCount];
            int[] typs = new int[colCount];
            // headerNames is indexed by col-1, which relies on the span columns being the leading
            // ones, as checked above.
            for (int col=1 ; col<=columnCount ; col++) {
                if (metadata.getSpanCount(col) != 0) {
                    headerNames[col-1] = metadata.getColumnName(col);
                    typs[col-1]= metadata.getColumnType(col); // not used later on...
                }
            }
            // The maximum is the row count, matching the progress value set once per row below.
            if (callback != null) {
                callback.getListener().setMax(getRowCount());
            }

            int rows = 0;
            int cnt = 0;
            boolean first = true;
            while (next()) {
                rows++;
                cnt++;
                if (callback != null) {
                    callback.getListener().setProgress(rows);
                }
                // Works out each column's group level: the level rises whenever a column's span
                // differs from the previous column's. Example: spans 1, 2, 0, 0 give levels 0, 1,
                // 2, 2, so with colCount 2 only the first two columns reach the snapshot.
                int prevspan = 0;
                int newcol = 0;
                for (int col=1 ; col<=columnCount ; col++) {
                    if (col == 1) {
                        prevspan = metadata.getSpanCount(col);
                    }
                    if (metadata.getSpanCount(col) != prevspan) {
                        newcol++;
                        prevspan = metadata.getSpanCount(col);
                    }

                    if (newcol<colCount) {
                        Object obj = getObject(col);
                        snap.update(first, newcol, obj);
                    }
                }

                // rows is the 1-based number of the row just read and cnt counts the rows since
                // the running group began, this row included, so the finished group starts at
                // 0-based index rows-cnt and has cnt-1 rows. Example: a change seen on row 4 after
                // rows 1 to 3 gives split(0, 3), and cnt restarts at 1 for row 4.
                if (snap.isChanged()) {
                    Object[] keys = snap.takeValues(false);
                    // split builds windows on this same result set and they put the cursor back
                    // afterwards; otherwise the surrounding next() loop would lose its place.
                    ExtendedResultSet[] data = split(rows-cnt, cnt-1, false);
                    lrowData.add(new RowData(keys, data));
                    cnt = 1;
                }
                first = false;
            }
            // The last group is still open after the loop. Continuing the example with 6 rows, cnt
            // is 3 and split(3, 3) covers rows 4 to 6. With no rows cnt stays 0 and no group is
            // added. isChanged is called first and its result ignored.
            if (cnt > 0) {
                snap.isChanged();
                Object[] keys = snap.takeValues(true);
                ExtendedResultSet[] data = split(rows-cnt, cnt, false);
                lrowData.add(new RowData(keys, data));
            }
            if (debugLogging) LogUtils2.logDebug(this, "group", lrowData.size() + " group(s) returned");
            ret = new ResultTree(this, lrowData, headerNames, colCount, keepJsonHeader);

        } else {
            int grow = 0;
            while (next()) {
                grow++;
                // Each row is a group of one: grow-1 is its 0-based index, and its first column's
                // value is the key.
                lrowData.add(new RowData(new Object[]{getObject(1)}, split(grow-1, 1, false)));
            }
            if (debugLogging) LogUtils2.logDebug(this, "group", lrowData.size() + " group(s) returned");
            ret = new ResultTree(null, lrowData, new String[]{keyColumn}, 0, keepJsonHeader);
        }
        return ret;
    }

    @Override
    public ExtendedResultSet[] getChildViews(boolean likeJson) throws SQLException {
        // Covers the whole row range, from index 0 for getRowCount rows.
        return split(0, getRowCount(), likeJson);
    }

    /**
     * Cuts nrows rows starting at 0-based index start into child result sets. With headers in the
     * metadata, columns are grouped into one child per header or per run of header-less columns,
     * each child linked to a parent window holding every column over the same rows; without
     * headers a single full-width window is returned.
     */
    public ExtendedResultSet[] split(int start, int nrows, boolean likeJson) throws SQLException {
        ExtendedResultSet[] ret;

        if (metadata.hasHeaders()) {
            ArrayList resultsets = new ArrayList();

            String keyColumnBeforeFirstHeader = metadata.getKeyColumn();

            if (debugLogging) LogUtils2.logDebug(this, "split", "start=" + start + " nrows=" + nrows + " hasheaders=" + metadata.hasHeaders() + " breakheader=" + likeJson+
                    " keyColumnBeforeFirstHeader=" + keyColumnBeforeFirstHeader +
                    " cols=" + Arrays.asList(metadata.getColumnNames()));

            // col is 0-based, so metadata calls use col+1; both branches below may move col
            // forward themselves.
            for (int col=0 ; col<columnCount ; col++) {
                // Flagged columns are hidden and get no child of their own.
                if (metadata.isFlagged(col+1)) {
                    if (debugLogging) LogUtils2.logDebug(this, "split", "skip hidden " + metadata.getColumnName(col+1));
                    continue;
                }
                ResultSetHeaderInfo header = metadata.getHeader(col+1);
                if (header != null) {

                    ArrayList columns = new ArrayList();
                    // likeJson gives one child per header column, holding the key column before
                    // the first header, when it differs, and this column. Example: key id and
                    // column total give columns id, total.
                    if (likeJson) {
                        String key = metadata.getColumnName(col+1);
                        if (keyColumnBeforeFirstHeader != null && !keyColumnBeforeFirstHeader.equals(key)) {
                            columns.add(keyColumnBeforeFirstHeader);
                        }
                        columns.add(key);

                        if (debugLogging) LogUtils2.logDebug(this, "split", "cols1=" + columns);

                        DBMemoryResultSet rs = new DBMemoryResultSet(this, (String[]) columns.toArray(new String[columns.size()]), start, nrows);
                        resultsets.add(rs);

                    } else {
                        // Otherwise the child holds the key column, then the header's own columns,
                        // then every series' columns; the columns after position mycols are the
                        // series ones and are flagged hidden in the child.
                        ArrayList cols = header.getColumns();
                        if (debugLogging) LogUtils2.logDebug(this, "split", "header=" + cols);
                        columns.add(metadata.getKeyColumn());
                        for (int j=0 ; j<cols.size() ; j++) {
                            columns.add(cols.get(j));
                        }
                        int mycols = columns.size();
                        ArrayList series = metadata.getHeader(col+1).getSeries();
                        for (int s=0 ; s<series.size() ; s++) {
                            columns.addAll(((ResultSetHeaderInfo) series.get(s)).getColumns());
                        }

                        if (debugLogging) LogUtils2.logDebug(this, "split", "cols2=" + columns);

                        DBMemoryResultSet rs = new DBMemoryResultSet(this, (String[]) columns.toArray(new String[columns.size()]), start, nrows);

                        // j is 0-based, hence j+1. Example: the key plus 2 header columns give
                        // mycols 3, so the child's columns from the fourth on are flagged.
                        for (int j=mycols ; j<rs.getMetaInfo().getColumnCount() ; j++) {
                            rs.getMetaInfo().setFlagged(j+1, true);
                        }

                        resultsets.add(rs);

                        // together with the loop increment this advances by the header's column count
                        col = col + cols.size() - 1;
                    }
                } else {
                    // A run of columns without a header goes into one child. A non-group column
                    // (span 0) gets the key column first when that is a different column; a group
                    // column does not.
                    ArrayList columns = new UniqueList(this);
                    String column = metadata.getColumnName(col+1);
                    if (metadata.getSpanCount(col+1)==0) {
                        if (keyColumnBeforeFirstHeader != null && !keyColumnBeforeFirstHeader.equals(column)) {
                            columns.add(keyColumnBeforeFirstHeader);
                        }
                    } else {
                        if (debugLogging) LogUtils2.logDebug(this, "split", "group column " + column);
                    }

                    // Gathers the run up to the next column with a header or the end, leaving out
                    // flagged columns; the assignment to header only feeds the loop test.
                    while (col<columnCount && (header = metadata.getHeader(col+1)) == null) {
                        column = metadata.getColumnName(col+1);

                        if (metadata.isFlagged(col+1)) {
                            if (debugLogging) LogUtils2.logDebug(this, "split", "skip hidden " + column);
                        } else {
                            columns.add(column);
                        }
                        col++;
                    }
                    // step back so the next iteration handles the column holding the header
                    col--;

                    if (debugLogging) LogUtils2.logDebug(this, "split", "cols3=" + columns);

                    DBMemoryResultSet rs = new DBMemoryResultSet(this, (String[]) columns.toArray(new String[columns.size()]), start, nrows);
                    resultsets.add(rs);
                }
            }
            // Parent window over every column and the same rows, built after the children and then
            // linked to each of them.
            DBMemoryResultSet mainrs = new DBMemoryResultSet(this, metadata.getColumnNames(), start, nrows);
            for (int i=0 ; i<resultsets.size() ; i++) {
                ((DBMemoryResultSet) resultsets.get(i)).setParent(mainrs);

                if (debugLogging)  {
                    ResultSetPrinter.printToStderr((ResultSet) resultsets.get(i));
                }
            }


            ret = (DBMemoryResultSet[]) resultsets.toArray(new DBMemoryResultSet[resultsets.size()]);
        } else {
            if (debugLogging) LogUtils2.logDebug(this, "split", "start=" + start + " nrows=" + nrows + " hasheaders=" + metadata.hasHeaders() + " fullcopy cols=" + Arrays.asList(metadata.getColumnNames()));
            // No headers: one window with all columns; start+1 turns the 0-based start into the
            // 1-based row number used as the parent offset.
            DBMemoryResultSet rs = new DBMemoryResultSet(this, start, nrows);
            rs.setParentWithOffset(this, start + 1);
            ret = new DBMemoryResultSet[]{rs};
        }
        return ret;
    }

    @Override
    public void setColumnSortOrder(int column, boolean ascending) throws SQLException {
        // setSortColumn receives the negation of ascending. When a parser exists and the set is
        // not built yet, the sort is also passed on as an SQL clause; column amount descending,
        // for example, gives "amount DESC". The column argument is 1-based.
        setSortColumn(metadata.getColumnName(column), !ascending);
        if (getParser() != null && !isBuilt()) {
            getParser().setSqlSort(metadata.getColumnName(column) + (ascending ? "" : " DESC"));
        }

        if (rows!=null) {
            clearModifications();
            if (debugLogging) LogUtils2.logDebug(this, "sort", "sort by '" + metadata.getColumnName(column) + "' " + rows.size() + " row(s)");
            synchronized (rows) {
                // Sorts the row list in place under its lock. RowComparator takes a 0-based
                // column. Row positions change, while the position-keyed maps do not. The
                // unfiltered rows are sorted too, so a filter keeps the order.
                RowComparator comparator = new RowComparator(column-1, metadata.getColumnType(column), ascending);
                Collections.sort(rows, comparator);
                if (originalRows != null) {
                    Collections.sort(originalRows, comparator);
                }
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void reload() {
        // Throws the unchecked UnsupportedOperationException, not an SQLException.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInsertable() {
        // Insert, update and delete rights all come from the parser; without one each answers
        // false.
        return getParser() != null ? getParser().isAuthInsert() : false;
    }

    @Override
    public boolean isUpdatable() {
        return getParser() != null ? getParser().isAuthUpdate() : false;
    }

    @Override
    public boolean isDeletable() {
        return getParser() != null ? getParser().isAuthDelete() : false;
    }

    @Override
    public boolean isEditable() {
        // The ternary binds after &&, so the test is: more than a single row and a parser present;
        // only then must the parser's maxrows value equal Boolean.TRUE.
        return !isSingleRow() && getParser() != null ? Boolean.TRUE.equals(getParser().getValue("maxrows")) : false;
    }

    /**
     * @return the rows
     */
    public ArrayList getRows() {
        // Returns the live list, not a copy; changing it changes this result set without any
        // cursor or state checks.
        return rows;
    }

    @Override
    public int getRowCount() {
        // Gives 0 after close instead of failing.
        return rows != null? rows.size() : 0;
    }

    @Override
    public Object[] getCurrentRow() {
        // Returns the stored array itself; writing its cells changes the row, which the updaters
        // and getColumnInfo rely on. Throws when there is no valid current row.
        checkCursor();
        return (Object[]) rows.get(rowIndex);
    }

    @Override
    public boolean isCached() {
        // getRow()-1 equals rowIndex, so markedRows is checked by 0-based index.
        return isRowVisible(getRow() - 1);
    }

    @Override
    public boolean isRowVisible(int row) {
        // Needs a valid current row even though the answer depends only on row; the boxed Integer
        // key must match the type of the markedRows keys.
        checkCursor();
        return markedRows != null ? markedRows.containsKey(row) : false;
    }

    @SuppressWarnings("nls")
    @Override
    public String getColumnText(int column, int row) {
        String header = null;
        if (groupNames != null) {
            // Looks up key column-1 and entry row-1; null when there are no group names or none
            // under that key.
            String[] groups = (String[]) groupNames.get(column-1);
            header = groups != null ? groups[row-1] : null;
        }
        return header;
    }

    @Override
    public byte[] getColumnBytes(String key) {
        // A missing key, or no icon data at all, returns null and logs a warning that lists the
        // keys present.
        byte[] ret = iconData != null ? (byte[]) iconData.get(key) : null;
        if (ret == null) {
            LogUtils2.logWarning(this, "getIconImage", "No image found with name='" + key + "' in " + (iconData != null ? iconData.keySet() : "<no icon data>"));
        }
        return ret;
    }

    @Override
    public boolean hasColumnBlob(int column) {
        // column is 1-based.
        return this.flaggedColumns != null ? flaggedColumns[column-1] : false;
    }

    @Override
    public ClickableItem[] getColumnOverride(int column, int row) throws SQLException {
        ClickableItem[] items = null;

        // An override from the base class wins; the local details are consulted only when it
        // returns null.
        ClickableItem[] inherited = super.getColumnOverride(column, row);
        if (inherited != null) {
            items = inherited;
        } else {
            ClickableItem[][] details = columnDetails != null ? (ClickableItem[][]) columnDetails.get(column) : null;
            int index = 0;
            if (details != null) {
                // row is 1-based, and a row without details gives null. Otherwise each item is
                // resolved against this result set, passing column+1, into a new array of the same
                // length, so callers get that array rather than the stored one.
                ClickableItem[] rowItems = details[row - 1];
                if (rowItems != null) {
                    items = new ClickableItem[rowItems.length];
                    for (ClickableItem item: rowItems) {
                        items[index++] = item.resolveWith(this, column + 1);
                    }
                }
            }
        }
        return items;
    }

    @Override
    public int hasColumnOverride(int column) {
        // The base class count wins when nonzero; otherwise the per-column maximum from the first
        // constructor, or 0 when columnSizes was never built.
        int cnt = super.hasColumnOverride(column);
        if (cnt == 0) {
            cnt = this.columnSizes != null ? this.columnSizes[column-1] : 0;
        }
        return cnt;
    }

    /**
     * @param rows the rows to set
     */
    private void setRows(ArrayList rows) {
        // Passes this object to the metadata, which must already be set.
        this.rows = rows;
        metadata.setRows(this);
    }

    private void setMetadata(ColumnMetadata metadata) {
        this.metadata = metadata;
        // columnCount caches the count; getObject's range check and new insert rows use this copy,
        // and addColumn increments it alongside the metadata.
        columnCount = metadata.getColumnCount();
    }

    private static int getSqlType(Object obj) {

        // Order matters: Time and Timestamp extend java.util.Date, so they are tested before Date,
        // and java.sql.Date falls through to DATE. byte[] and File both count as BLOB; strings,
        // null and any other object give CHAR.
        return obj instanceof Short ? Types.SMALLINT :
          obj instanceof Integer ? Types.INTEGER :
          obj instanceof Long 	 ? Types.BIGINT :
          obj instanceof Float 	 ? Types.FLOAT :
          obj instanceof Double  ? Types.DOUBLE :
          obj instanceof BigDecimal  ? Types.DECIMAL :
          obj instanceof Time 	 ? Types.TIME :
          obj instanceof Timestamp 	 ? Types.TIMESTAMP :
          obj instanceof Date  	 ? Types.DATE :
          obj instanceof Boolean  	 ? Types.BOOLEAN :
          obj instanceof byte[] || obj instanceof File    ? Types.BLOB :
          obj instanceof Struct    ? Types.STRUCT :
          obj instanceof Object[]    ? Types.ARRAY :
          Types.CHAR;
    }

    /**
     * @throws ExtendedSqlException
     */
    private void checkOpen() {
        // A null metadata is the closed state, which only close sets.
        if (metadata == null) {
            throw sneakyThrow(new ExtendedSqlException("resultset is closed: " + this));
        }
    }


    /**
     * @throws ExtendedSqlException
     */
    private void checkCursor() {
        checkOpen();
        // Valid positions run from 0 to getRowCount()-1, with -1 meaning before the first row.
        if (rowIndex < 0) {
            throw sneakyThrow(new ExtendedSqlException("no current row, position is " + rowIndex));
        } else if (rowIndex >= getRowCount()) {
            throw sneakyThrow(new ExtendedSqlException("cursor out of memory cached physical limit (" + rowIndex + " >= " + getRowCount() + ")"));
        }
    }

    // BEGIN: ResultSet implements

    @Override
    public synchronized boolean next() {
        checkOpen();
        boolean result;
        // At the end the cursor stays on the last row instead of moving past it, so values can
        // still be read after next() returns false. Example: 3 rows at index 2 return false and
        // stay at 2; an empty set stays at -1.
        if (rowIndex + 1 < getRowCount()) {
            rowIndex++;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void close() {
        // A second close fails here, since metadata is already null.
        checkOpen();
        deleteObservers();

        metadata = null;
        rows = null;
        columnCount = 0;
        rowIndex = -1;
        LogUtils2.logDebug(this, "close", "Closed DBMemoryResultSet");
    }

    @Override
    public boolean wasNull() {
        return lastWasNull;
    }

    @Override
    public Geometry getColumnInfo(int column) throws SQLException {
    	// A Geometry cell is returned as is; any other non-null value is parsed from its string
    	// form and the result written back into the row, so later reads skip the parse.
    	Object aval = getObject(column);
        Geometry ret;
    	if (wasNull()) {
    		ret = null;
    	} else {
    		if (aval instanceof Geometry) {
    			ret = (Geometry) aval;
    		} else {
    			ret = GeometryParser.parse(getString(column));
    			getCurrentRow()[(column-1)] = ret;
    		}
    	}
		return ret;

    }

    @Override
    public String getString(int column) throws SQLException {
        // A null cell gives an empty string rather than null; wasNull still tells the two apart. A
        // byte array gives a size label such as BINARY[12] bytes instead of its content.
        Object obj = getObject(column);
        String ret;
        if (obj instanceof byte[]) {
            byte[] bytes = (byte[]) obj;
            ret = "BINARY[" + bytes.length + "] bytes";
        } else {
            ret = obj != null ? obj.toString() : "";
        }
        return ret;
    }

    @Override
    public byte getByte(int column) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean getBoolean(int column) throws SQLException {
        Object aval = getObject(column);
        boolean result;
        // Numbers are true when not zero; any other non-null value must be a Boolean or the cast
        // throws ClassCastException; null gives false.
        if (aval instanceof Number) {
            result = ((Number) aval).doubleValue() != 0d;
        } else {
            result = aval != null ? (Boolean) aval : false;
        }
        return result;
    }

    @Override
    public short getShort(int column) throws SQLException {
        Object aval = getObject(column);
        // Non-null values must be Numbers, narrowed by Java rules: a Long 70000 gives 4464.
        return  aval != null ? ((Number) aval).shortValue() : 0x00;
    }

    @Override
    public int getInt(int column) throws SQLException {
        Object aval = getObject(column);
        // A null cell gives 0; other values must be Numbers and intValue truncates, so a Double
        // 2.9 gives 2.
        return  aval != null ? ((Number) aval).intValue() : 0;
    }

    @Override
    public long getLong(int column) throws SQLException {
        Object aval = getObject(column);
        return  aval != null ? ((Number) aval).longValue() : 0L;
    }

    @Override
    public float getFloat(int column) throws SQLException {
        Object aval = getObject(column);
        return  aval != null ? ((Number) aval).floatValue() : 0f;
    }

    @Override
    public double getDouble(int column) throws SQLException {
        Object aval = getObject(column);
        return  aval != null ? ((Number) aval).doubleValue() : 0d;
    }

    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        Object val = getObject(columnIndex);
        BigDecimal retval;
        if (val == null) {
            retval = null;
        } else if (val instanceof BigDecimal) {
            retval = (BigDecimal) val;
        } else {
        	// Other Numbers go through double and then setScale without a rounding mode, which
        	// throws ArithmeticException when digits would be lost: a Double 0.1 holds
        	// 0.1000000000000000055511151231257827021181583404541015625, so scale 2 throws. A
        	// BigDecimal cell keeps its own scale and ignores the argument.
        	retval = new BigDecimal(((Number) val).doubleValue()).setScale(scale);
        }
        return retval;
    }

    @Override
    public byte[] getBytes(int column) throws SQLException {
        Object aval = getObject(column);
        byte[] ret;
        if (aval == null) {
            ret = null;
        } else if (aval instanceof byte[]) {
            ret = (byte[]) aval;
        } else if (aval instanceof BlobRef) {
            // A BlobRef cell loads its bytes on every call; any value other than null, byte[] or
            // BlobRef is an error.
            ret = ((BlobRef) aval).loadBytes();
        } else {
            throw new SQLException("unable to convert column " + getMetaInfo().getColumnName(column) + " of class " + aval.getClass().getName() + " to byte[] : '" + aval + "'");
        }
        return ret;
    }

    @Override
    public java.sql.Date getDate(int column) throws SQLException {
        Object aval = getObject(column);
        java.sql.Date ret;
        if (aval == null) {
            ret = null;
        } else if (aval instanceof java.sql.Date) {
            ret = (java.sql.Date) aval;
        } else if (aval instanceof Date) {
            ret = new java.sql.Date(((Date)aval).getTime());
        } else if (aval instanceof Number) {
            // Numbers are read as milliseconds since the epoch, so 0 gives the epoch instant.
            ret = new java.sql.Date(((Number)aval).longValue());
        } else {
            throw new SQLException("unable to convert " + aval.getClass().getName() + " to date, value=" + aval);
        }
        return ret;
    }

    @Override
    public Time getTime(int column) throws SQLException {
        Object aval = getObject(column);
        Time ret;
        if (aval == null) {
            ret = null;
        } else if (aval instanceof Time) {
            ret = (Time) aval;
        } else if (aval instanceof Date) {
            // A java.util.Date keeps its full millisecond value; the Time is not cut down to the
            // time of day.
            ret = new Time(((Date)aval).getTime());
        } else if (aval instanceof Number) {
            ret = new Time(((Number)aval).longValue());
        } else {
            throw new SQLException("unable to convert " + aval.getClass().getName() + " to time, value=" + aval);
        }
        return ret;
    }

    @Override
    public Timestamp getTimestamp(int column) throws SQLException {
        Object aval = getObject(column);
        Timestamp ret;
        if (aval == null) {
            ret = null;
        } else if (aval instanceof Timestamp) {
             ret = (Timestamp) aval;
        } else if (aval instanceof Date) {
            ret = new Timestamp(((Date) aval).getTime());
        } else if (aval instanceof Number) {
            ret = new Timestamp(((Number)aval).longValue());
        } else {
            throw new SQLException("unable to convert " + aval.getClass().getName() + " to timestamp, value=" + aval);
        }
        return ret;
    }

    @Override
    public InputStream getAsciiStream(int column) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public InputStream getUnicodeStream(int column) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public InputStream getBinaryStream(int column) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public String getCursorName() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public ColumnMetadata getMetaInfo() {
        return metadata;
    }

    @Override
    public Object getObject(int column) throws SQLException {
        // Columns are 1-based and checked against the cached columnCount. lastWasNull is set on
        // every successful read, which wasNull and getColumnInfo depend on.
        if (column <= 0 || column > columnCount ) {
            throw new SQLException("Column " + column + " out of range 1 to " + columnCount);
        }
        Object ret = this.getCurrentRow()[column - 1];
        lastWasNull = ret == null;
        return ret;
    }

    @Override
    public String getString(String columnName) throws SQLException {
        // Each by-name getter resolves the name with findColumn and delegates to the index
        // variant.
        return getString(findColumn(columnName));
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) {
        try {
            // This variant declares no exception, so a checked SQLException is rethrown through
            // sneakyThrow.
            return getBigDecimal(findColumn(columnName), scale);
        } catch (SQLException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    @Override
    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        // The index variant always throws, so this does too.
        return getAsciiStream(findColumn(columnName));
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        return getObject(findColumn(columnName));
    }

    @Override
    public SQLWarning getWarnings() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void clearWarnings() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Reader getCharacterStream(int columnIndex)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Reader getCharacterStream(String columnLabel)
        throws SQLException {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(int col)
        throws SQLException {
        Object val = getObject(col);
        BigDecimal ret;
        if (val == null) {
            ret = null;
        } else if (val instanceof BigDecimal) {
            ret = (BigDecimal) val;
        } else {
            // new BigDecimal(double) keeps the exact binary value, so a Double 0.1 comes back with
            // many digits rather than 0.1.
            ret = new BigDecimal(((Number) val).doubleValue());
        }
        return ret;
    }

    @Override
    public BigDecimal getBigDecimal(String column)
        throws SQLException {
        return getBigDecimal(findColumn(column));
    }

    @Override
    public boolean isBeforeFirst() {
        // Only -1 counts here, and since next() stops on the last row there is no after-last
        // position.
        return rowIndex == -1;
    }

    @Override
    public boolean isAfterLast() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean isFirst() {
        return this.rowIndex == 0;
    }

    @Override
    public boolean isLast() {
        // On an empty set getRowCount()-1 is -1, so this is true while the cursor is before the
        // first row.
        return this.rowIndex == getRowCount() - 1;
    }

    @Override
    public void beforeFirst() {
        checkOpen();
        this.rowIndex = -1;
    }

    @Override
    public void afterLast() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean first() {
        checkOpen();
        // Moves to index 0 even with no rows and then returns false; any read would then fail in
        // checkCursor.
        this.rowIndex = 0;
        return getRowCount() > 0;
    }

    @Override
    public boolean last() {
        checkOpen();
        // With no rows this lands on -1, before the first row.
        this.rowIndex = getRowCount() - 1;
        return getRowCount() > 0;
    }

    @Override
    public int getRow() {
        checkOpen();
        // 1-based, and 0 before the first row.
        return rowIndex + 1;
    }

    @Override
    public boolean absolute(int row) {
        checkOpen();
        // No bounds check and always true: absolute(0) moves before the first row, rows past the
        // end are only caught by checkCursor on the next read, and negative rows are not counted
        // from the end.
        this.rowIndex = row - 1;
        return true;
    }

    @SuppressWarnings("nls")
    @Override
    public boolean relative(int rows)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean previous() {
        checkOpen();
        boolean result;
        // Stops at index 0; previous never returns to the before-first position.
        if (rowIndex -1 >= 0) {
            rowIndex--;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void setFetchDirection(int direction)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public int getFetchDirection() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void setFetchSize(int rows)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public int getFetchSize() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public int getType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public int getConcurrency() {
        return this.readOnlyConcurrency;
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        checkCursor();
        // Answers from the base class's modification state, after checking for a current row.
        return isRowModified();
    }

    @Override
    public boolean rowInserted() {
        checkCursor();
        // Keyed by the 1-based row number, as recorded by markInserted.
        return insertedRows2 != null ? insertedRows2.get(getRow()) : false;
    }

    @Override
    public boolean isNewRowPending() {
        checkCursor();
        // Reads the marks set by initFormats for the current 1-based row.
        return updatedRows != null ? updatedRows.get(getRow()) : false;
    }

    @SuppressWarnings("nls")
    @Override
    public boolean rowDeleted() throws SQLException {
        checkCursor();
        return isRowInserted();
    }

    @SuppressWarnings("nls")
    @Override
    public void updateNull(int col) throws SQLException {
        // Each updater marks the column through the base class, then writes into the current row
        // array in place; primitives are stored boxed, so updateInt stores an Integer. Writing
        // needs a current row, and a column outside the array throws
        // ArrayIndexOutOfBoundsException.
        markColumnChanged(col);
        getCurrentRow()[col - 1] = null;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBoolean(int col, boolean x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateByte(int col, byte x) throws SQLException {
        markColumnChanged(col);
        // Stored as a Byte, which the numeric getters accept as a Number; getByte itself is
        // unsupported.
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateShort(int col, short x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateInt(int col, int x) throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateLong(int col, long x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateFloat(int col, float x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateDouble(int col, double x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBigDecimal(int col, BigDecimal x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateString(int col, String x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBytes(int col, byte[] x) throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @Override
    public void updateDate(int col, java.sql.Date x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateTime(int col, Time x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateTimestamp(int col, Timestamp x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @SuppressWarnings("nls")
    @Override
    public void updateAsciiStream(int col, InputStream x, int length)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBinaryStream(int col, InputStream x, int length)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateCharacterStream(int col,
                                      Reader x,
                                      int length)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateObject(int col, Object value, int size)
        throws SQLException {
        // The size argument is ignored.
        updateObject(col, value);
    }

    @SuppressWarnings("nls")
    @Override
    public void updateObject(int col, Object x)
        throws SQLException {
        markColumnChanged(col);
        getCurrentRow()[col - 1] = x;
    }

    @Override
    public void updateNull(String colName)
        throws SQLException {
        // Each by-name updater resolves the column with findColumn and delegates.
        updateNull(findColumn(colName));
    }

    @Override
    public void updateBoolean(String colName, boolean val)
        throws SQLException {
        updateBoolean(findColumn(colName), val);
    }

    @Override
    public void updateByte(String colName, byte val)
        throws SQLException {
        updateByte(findColumn(colName), val);
    }

    @Override
    public void updateShort(String colName, short val)
        throws SQLException {
        updateShort(findColumn(colName), val);
    }

    @Override
    public void updateInt(String colName, int val)
        throws SQLException {
        updateInt(findColumn(colName), val);
    }

    @Override
    public void updateLong(String colName, long val)
        throws SQLException {
        updateLong(findColumn(colName), val);
    }

    @Override
    public void updateFloat(String colName, float val)
        throws SQLException {
        updateFloat(findColumn(colName), val);
    }

    @Override
    public void updateDouble(String colName, double val)
        throws SQLException {
        updateDouble(findColumn(colName), val);
    }

    @Override
    public void updateBigDecimal(String colName, BigDecimal val)
        throws SQLException {
        updateBigDecimal(findColumn(colName), val);
    }

    @Override
    public void updateString(String colName, String val)
        throws SQLException {
        updateString(findColumn(colName), val);
    }

    @Override
    public void updateBytes(String colName, byte[] val)
        throws SQLException {
        updateBytes(findColumn(colName), val);
    }

    @Override
    public void updateDate(String colName, java.sql.Date val)
        throws SQLException {
        updateDate(findColumn(colName), val);
    }

    @Override
    public void updateTime(String colName, Time val)
        throws SQLException {
        updateTime(findColumn(colName), val);
    }

    @Override
    public void updateTimestamp(String colName, Timestamp val)
        throws SQLException {
        updateTimestamp(findColumn(colName), val);
    }

    @SuppressWarnings("nls")
    @Override
    public void updateAsciiStream(String colName,
                                  InputStream val,
                                  int length)
        throws SQLException {
        // The index variant always throws, so this does too.
        updateAsciiStream(findColumn(colName), val, length);
    }

    @Override
    public void updateBinaryStream(String colName,
                                   InputStream val,
                                   int length)
        throws SQLException {
        updateBinaryStream(findColumn(colName), val, length);
    }

    @SuppressWarnings("nls")
    @Override
    public void updateCharacterStream(String colName,
                                      Reader val,
                                      int length)
        throws SQLException {
        updateCharacterStream(findColumn(colName), val, length);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateObject(String colName, Object val, int len)
        throws SQLException {
        updateObject(findColumn(colName), val, len);
    }

    @Override
    public void updateObject(String colName, Object val)
        throws SQLException {
        updateObject(findColumn(colName), val);
    }

    @SuppressWarnings("nls")
    @Override
    public URL getURL(int columnIndex) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public URL getURL(String columnLabel) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateRef(int columnIndex, Ref ref)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateRef(String columnLabel, Ref ref)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBlob(int columnIndex, Blob blob)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateBlob(String columnLabel, Blob blob)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateClob(int columnIndex, Clob clob)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateClob(String columnLabel, Clob clob)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateArray(int columnIndex, Array array)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateArray(String columnLabel, Array array)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void insertRow() throws SQLException {
        // Commits without an auto-increment value, since -1 fails the serial > 0 test in seekTo.
        seekTo(-1);
    }

    @SuppressWarnings("nls")
    @Override
    public void seekTo(long serial) throws SQLException {
        // Commits the pending insert row: the base class must be in insert state and the cursor on
        // the last row, where moveToInsertRow placed the new row.
        if (!isInserting()) {
            throw new SQLException("Not in insert state");
        } else if (rowIndex != rows.size() - 1) {
            throw new SQLException("Cursor position " + rowIndex + " not at insert row " + (rows.size() - 1));
        }

        if (debugLogging) LogUtils2.logDebug(this, "insertRow", "serial is " + serial);
        // A positive serial goes into the first auto-increment column only; the loop variable
        // counts columns. Example: serial 42 with id as that column stores Long 42 in id. With no
        // such column a warning is logged and the insert still completes.
        if (serial > 0) {
            boolean ok = false;
            for (int row=0 ; row<metadata.getColumnCount() && !ok ; row++) {
                if (metadata.isAutoIncrement(row+1)) {
                    if (debugLogging) LogUtils2.logDebug(this, "insertRow", "serial " + serial + " set to column " + metadata.getColumnName(row+1));
                    ok = true;
                    updateLong(row+1, serial);
                }
            }
            if (!ok) {
                LogUtils2.log("W", this, "insertRow", "serial received " + serial + " can't be set to any autoincrement column");
            }
        }
        // The row is marked as inserted before the edit state is cleared, then observers are told.
        markInserted();
        clearRowState();

        notifyChange("insertRow");
    }

    @Override
    public void updateRow() throws SQLException {
        // The updaters have already written into the row, so committing only clears the edit state
        // and notifies observers.
        if (!isUpdating()) {
            throw new SQLException("Not in update state");
        }
        clearRowState();

        notifyChange("updateRow");
    }

    @Override
    public void deleteRow() throws SQLException {
        removeCurrentRow(true);
    }

    public void removeCurrentRow(boolean inform) throws SQLException {
        // Removes the row at the cursor and steps back one, so the next next() reaches the row
        // that followed. Example: rows A, B, C with the cursor on B leave A, C with the cursor on
        // A. Needs a current row; the 1-based marks in insertedRows2 and updatedRows are not
        // shifted.
        synchronized (rows) {
            rows.remove(rowIndex--);
            // Deleting the first row leaves -1. If rows remain, that is before the first row; if
            // none remain and inform is true, moveToInsertRow appends a blank row and enters
            // insert state, failing if an edit is already under way.
            if (this.rowIndex < 0) {
                if (rows.size() > 0) {
                    beforeFirst();
                } else if (inform) {
                    moveToInsertRow();
                }
            }

            notifyChange("deleteRow");
        }
    }

    @Override
    public void refreshRow() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        if (debugLogging) LogUtils2.logDebug(this, "cancelRowUpdates", "Restoring original values");
        synchronized(rows) {

        	// Mode 1 is insert and 2 is update; 0 or any other mode is an error.
        	switch (getEditMode()) {
            case 1: // insert
                // The cursor goes back first; savedRow2 was taken before the blank row was
                // appended, so removing the last element does not move it.
                absolute(savedRow2);
                rows.remove(rows.size()-1);
                clearRowState();
                break;
            case 2: // update
                checkCursor();
                // The row at the saved 1-based position is replaced by the values the base class
                // saved, undoing the in-place writes of the updaters.
                rows.set(getSavedRow() - 1, getSavedValues());
                clearRowState();
                break;
            default:
                throw new SQLException("invalid transaction mode " + getEditMode());
            }
            notifyChange("cancelRowUpdated");
        }
    }

    @Override
    public void moveToInsertRow() throws SQLException {
        // One edit at a time: any mode other than 0 is refused.
        if (getEditMode() != 0) {
            throw new SQLException("Already in insert/update state");
        }

        synchronized(rows) {
            setEditMode(1);
            // Taken before the append, so it names the row the cursor was on, or 0 if before the
            // first.
            savedRow2 = getRow();
            // A new row of nulls, one per column, at the end of the list; the updaters fill it,
            // insertRow keeps it and cancelRowUpdates removes it.
            rows.add(new Object[columnCount]);
            rowIndex = rows.size() - 1;
        }
    }

    @Override
    public void moveToCurrentRow() {
        // Returns to the row saved by moveToInsertRow; the edit mode is left unchanged.
        absolute(savedRow2);
    }

    @Override
    public Statement getStatement() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Object getObject(int n, Map map) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Ref getRef(int columnIndex)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Blob getBlob(int column) throws SQLException {
        Object aval = getObject(column);
        // Only a BlobRef cell is returned; byte[] and every other value give null.
        return  aval instanceof BlobRef ? (BlobRef) aval : null;
    }

    @SuppressWarnings("nls")
    @Override
    public Clob getClob(int columnIndex) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Array getArray(int columnIndex)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Object getObject(String columnName,
                            Map map)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Ref getRef(String columnName)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Blob getBlob(String columnName) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Clob getClob(String columnName) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public Array getArray(String columnName)
        throws SQLException {
        // Delegates to the index variant, which always throws.
        return getArray(findColumn(columnName));
    }

    @Override
    public java.sql.Date getDate(int columnIndex, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public java.sql.Date getDate(String columnLabel, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }


    @Override
    public Time getTime(int columnIndex, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Time getTime(String columnLabel, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar cal)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        return false;
    }

    @Override
    public Object unwrap(Class iface) {
        return null;
    }

    @Override
    public int getHoldability()
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public boolean isClosed() throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNString(int columnIndex, String value)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNString(String columnLabel, String value)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public String getNString(int columnIndex)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public String getNString(String columnLabel)
        throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Reader getNCharacterStream(int columnIndex)	throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBlob(int columnIndex, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream stream, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateBlob(String columnLabel, InputStream stream) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateClob(int columnIndex, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public void updateClob(String columnLabel, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateNClob(int columnIndex, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateNClob(int columnIndex, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateNClob(String columnLabel, Reader reader, long length) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @SuppressWarnings("nls")
    @Override
    public void updateNClob(String columnLabel, Reader reader) throws ExtendedSqlException {
        throw new ExtendedSqlException("unsupported operation");
    }

    @Override
    public NClob getNClob(int columnIndex) {
        // Returns null without reading the cell.
        return null;
    }

    @Override
    public NClob getNClob(String columnLabel) {
        return null;
    }

    @Override
    public RowId getRowId(int columnIndex) {
        return null;
    }

    @Override
    public RowId getRowId(String columnLabel) {
        return null;
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) {
        return null;
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) {
        return null;
    }

    /**
     * Accepted and ignored: no cell is written and markColumnChanged is not called.
     */
    @Override
    public void updateNClob(int columnIndex, NClob nClob) {
    }

    @Override
    public void updateNClob(String columnLabel, NClob nClob) {
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) {
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) {
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) {
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) {
    }

    /**
     * Throws a checked exception from methods that do not declare it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original exception is thrown unchanged; T is
        // inferred as an unchecked type at each call site, so callers need not declare it. The
        // RuntimeException return type lets callers write throw sneakyThrow(...), which the
        // compiler treats as the end of the path.
        throw (T) thrown;
    }
}
