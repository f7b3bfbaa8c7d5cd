/*
 * An abstract JDBC ResultSet base adds display, editing and derived-view support on top of a
 * cursor that subclasses supply through abstract methods such as getRowCount, getCurrentRow and
 * getMetaInfo. Values move between text and native objects through parseValue and formatValue.
 * Both use static number and date formats that every instance shares and that setLocaleFormats
 * replaces. Edit state is tracked per row: markColumnChanged snapshots a row on its first change
 * and records modified rows and changed columns until clearRowState or clearModifications resets
 * them, and fireChange notifies Observable observers. Derived sets (subsets, row ranges, grouped
 * views and time series) are built as DBMemoryResultSet or ForwardingResultSet objects that point
 * back to this set as parent, and several getters walk up that parent chain.
 */
package talverix.android.jdbc.data;

import android.util.SparseBooleanArray;

import talverix.android.activity.BaseActivity;
import talverix.android.font.Base64Codec;
import talverix.android.font.LocaleDecimalFormat;
import talverix.android.geometry.Geometry;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.SoapSqlca;
import talverix.android.soap.parsers.objects.ClickableItem;
import talverix.android.soap.parsers.objects.SoapObjectItem;
import talverix.android.soap.parsers.objects.query.ChoiceItem;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.Observable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Extends Observable so that fireChange can notify views; because the class is abstract, concrete
 * subclasses must provide cursor movement and the remaining ResultSet methods.
 */
public abstract class ExtendedResultSet extends Observable implements ResultSet {

    /** Debug logging toggle */
    protected static boolean debugLogging;

    /**
     * These formats are static, so every instance shares them; the first constructor call creates
     * them, and setLocaleFormats replaces them. formatNumber and parseValue change settings on
     * numberFormat, and those settings carry over to later calls from any instance.
     */
    private static LocaleDecimalFormat numberFormat;
    private static SimpleDateFormat dateFormat;
    private static SimpleDateFormat timeFormat;
    private static SimpleDateFormat dateTimeFormat;

    /**
     * Label patterns for time series groups, fixed regardless of the locale arguments.
     */
    private static SimpleDateFormat hourMinuteFormat;
    private static SimpleDateFormat monthYearFormat;
    private static SimpleDateFormat yearFormat;
    
    /**
     * The pattern ends in a literal 'Z', and the static block sets the zone to GMT so the
     * formatted time agrees with that suffix.
     */
    protected static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    static {
        isoDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    private boolean useCache;
    private boolean built;
    /**
     * One BitSet per row, with one bit per 0-based column, built lazily by isRowBreak; null means
     * it must be rebuilt on next use.
     */
    private ArrayList groupBitmaps;
    /**
     * Holds 1-based row numbers saved by pushRow, restored last-in first-out by popRow.
     */
    private Stack rowStack;
    private HashMap attributes;
    /**
     * Parallel to sortDescending: entry i of that array gives the direction of sortColumns[i].
     */
    private String[] sortColumns;
    private boolean[] sortDescending;
    private boolean insertAllowed;
    private boolean updateAllowed;
    private boolean deleteAllowed;
    /**
     * Read-only state reported by isReadOnly only while the set is not loaded.
     */
    private boolean forcedReadOnly;
    /**
     * 0 means no edit, 1 inserting and 2 updating.
     */
    private int editMode;
    /**
     * Keyed by the 1-based row number returned by getRow at the time of the change.
     */
    private SparseBooleanArray modifiedRows;
    private SparseBooleanArray insertedRows;
    /**
     * Bits are 0-based column indexes of the current edit; null when no edit is running.
     */
    private BitSet changedColumns;
    /**
     * Row number and value copy taken by markColumnChanged on the first change of an edit.
     */
    private int savedRow;
    private Object[] savedValues;
    private SparseBooleanArray selectedRows;
    /**
     * Keyed by Integer row and read by getException.
     */
    private HashMap exceptions;
    /**
     * Maps an autoboxed column index to ClickableItem arrays that take precedence over
     * metadata-built items.
     */
    private HashMap columnOverrides;
    private SoapSqlca parser;
    /**
     * Raised on every selection change and every fireChange; logged as UID.
     */
    private int updateCounter;
    /**
     * The set this one was derived from; getParser and isSpecialView defer to it, and
     * setTimeOffset reads its rows.
     */
    private ExtendedResultSet parent;
    private int parentOffset;
    /**
     * 0 chooses by row count, 1 grid and 2 cards, as read by isCardMode and isGridMode.
     */
    private int viewMode;
    private String viewType;
    private String layout;
    private String encoding;
    private String title;
    private boolean hasHeader;
    /**
     * Time series state set by transposeToTimeSeries and setTimeOffset on the derived set.
     */
    private int timeOffset;
    private int timeUnit;
    private int timeCount;
    private int timeGroup;
    private ArrayList timeSeriesLabels;
    private DateUtils2.LabeledDate[] timeSeriesPoints;
    private int viewIndex = 0;
    /**
     * Optional column selection; null and an empty array both mean none, per hasColumnIndexes.
     */
    private int[] columnIndexes = null;

    private boolean ready = false;
    private boolean scrollable;
    private int selectionMode;
    
    @Override
    public ResultSetMetaData getMetaData(){
        // ColumnMetadata is returned as the JDBC metadata object, so the metadata used internally
        // is the same one callers see.
        return getMetaInfo();
    }
    
    public ExtendedResultSet() {
        // initFormats builds the shared formats only if none exist yet, so a new instance does not
        // undo an earlier setLocaleFormats call.
        initFormats();
        setInsertAllowed(true);
        setUpdateAllowed(true);
        setDeleteAllowed(true);
        setUseCache(true);
    }

    /**
     * Change default read-only status of this resultset, the isReadOnly()
     * always returns true when isLoaded() returns true. This sets the
     * value returned while not loaded.
     *
     * @param forced
     */
    public void setForcedReadOnly(boolean forced) {
        forcedReadOnly = forced;
    }

    public String getDatabaseType() {
        // A loaded set answers sqlite locally. Otherwise it returns the dbms reported by the
        // parser, found through the parent chain, so an unloaded set with no parser in its chain
        // throws NullPointerException.
        return isLoaded() ? "sqlite" : getParser().getDbms();
    }

    public String getDatabaseProduct() {
        return isLoaded() ? "sqlite" : getParser().getDbms();
    }

    public boolean isReadOnly() {
        return isLoaded() ? true : forcedReadOnly;
    }

    //when loaded, inserting also requires the set to be linked
    public boolean canInsert(boolean linked) {
        // The allowed flag is checked first. For example, a loaded insertable set with
        // linked=false gives false, while the same set unloaded ignores linked.
        return isInsertAllowed() && (isLoaded() ? isInsertable() && linked
                : isInsertable());
    }

    public boolean canUpdate(boolean linked) {
        // Same rule as canInsert, applied to updates and, below, to deletes.
        return isUpdateAllowed() && (isLoaded() ? isUpdatable() && linked
                : isUpdatable());
    }

    public boolean canDelete(boolean linked) {
        return isDeleteAllowed() && (isLoaded() ? isDeletable() && linked
                : isDeletable());
    }

    /**
     * Print a message followed by this result set to stderr.
     *
     * @param msg
     */
    public void logMessage(String msg) {
        try {
            // Saving and restoring the row undoes any cursor movement by the printer.
            pushRow();
            System.err.println(msg);
            ResultSetPrinter.printToStderr(this);
            popRow();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggle debug logging.
     *
     * @param debug
     */
    public static final void setDebugLogging(boolean debug) {
        debugLogging = debug;
    }

    public static boolean isDebugLogging() {
        return debugLogging;
    }

    /**
     * Each call must be matched by one popRow; nested pairs restore in reverse order.
     */
    public void pushRow() throws SQLException {
        if (rowStack == null) {
            rowStack = new Stack();
        }
        rowStack.push(getRow());
    }

    public void popRow() throws SQLException {
        // Calling this without a matching pushRow fails, because the stack is empty or was never
        // created.
        absolute(((Integer) rowStack.pop()).intValue());
    }

    public void setColumnFilter(int col, String glob, boolean refresh) throws SQLException {
        // The glob is stored as the column caption in metadata and takes effect only when refresh
        // rereads the data. With refresh=false, several filters can be set and then applied once
        // through applyFilter.
        getMetaInfo().setCaption(col, glob);
        if (refresh) {
            applyFilter();
        }
    }

    public void applyFilter() throws SQLException {
        // Refresh runs before notification so observers see the filtered rows.
        refresh();
        notifyChange("setColumnFilter");
    }

    /**
     * @param useCache the useCache to set
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    /**
     * @return the useCache
     */
    public boolean isUseCache() {
        return useCache;
    }

    public void setColumnIndexes(int[] list) {
        this.columnIndexes = list;
    }

    public int[] getColumnIndexes() {
        return columnIndexes;
    }

    public boolean hasColumnIndexes() {
        return this.columnIndexes != null && this.columnIndexes.length > 0;
    }

    private void initFormats() {
        // The formats are static, so only the first constructed instance builds them.
        if (numberFormat == null) {
            setLocaleFormats(null, null, null, null);
        }
    }

    public static void setLocaleFormats(String number, String date, String time, String datetime) {
        LogUtils2.log(
                "D", "ExtendedResultSet", "setLocaleFormats",
                "number=" + number + " date=" + date + " time=" + time
                + " datetime=" + datetime);
        // Each null argument selects its default pattern; setLocaleFormats(null, "yyyy-MM-dd",
        // null, null) changes only dates. The new formats apply to every existing instance,
        // because the fields are static.
        numberFormat = new LocaleDecimalFormat(number == null
                ? "#,##0.###" : number);
        dateFormat = new SimpleDateFormat(date == null
                ? "dd-MM-yyyy" : date);
        timeFormat = new SimpleDateFormat(time == null
                ? "HH:mm:ss" : time);
        dateTimeFormat = new SimpleDateFormat(datetime == null
                ? "dd-MM-yyyy HH:mm:ss" : datetime);

        hourMinuteFormat = new SimpleDateFormat("HH:mm");
        monthYearFormat = new SimpleDateFormat("MM-yyyy");
        yearFormat = new SimpleDateFormat("yyyy");
    }

    public DecimalFormat getNumberFormat() {
        return numberFormat;
    }

    public char getDecimalSeparator2() {
        // Reads the separator from the shared format's symbols, so it follows whatever
        // setLocaleFormats installed.
        return numberFormat.getDecimalFormatSymbols().getDecimalSeparator();
    }

    public SimpleDateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Parse a string  to an object compatible with given sql column type.
     *
     * @param c column index starting with 1
     * @param columnType java.sql.Types column type
     * @param value value as a string
     * @param scale scale of decimal values
     * @return Object native value
     * @throws java.text.ParseException cant parse value given default formats
     */
    public Object parseValue(int c, int columnType, String value, int scale) throws IOException,
            ParseException {
        Object ret = null;
        // Null or empty text yields null for every column type.
        if (value != null && value.length() != 0) {
            switch (columnType) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    // Integer.valueOf accepts only plain integer text within the int range,
                    // without grouping separators, even for BIGINT; any other text throws
                    // NumberFormatException.
                    ret = Integer.valueOf(value);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    // The shared format switches to BigDecimal parsing only for this branch and
                    // switches back afterwards, so the other branches get ordinary Number results.
                    // With scale 2, text parsed as 12.345 becomes 12.35 by ROUND_HALF_UP.
                    numberFormat.setParseBigDecimal(true);
                    BigDecimal big = (BigDecimal) numberFormat.parse(value);
                    ret = big.setScale(scale, BigDecimal.ROUND_HALF_UP);
                    numberFormat.setParseBigDecimal(false);
                    break;
                case Types.REAL:
                case Types.FLOAT:
                    // Parsed with the locale number format, so the locale's separators apply; the
                    // result is narrowed to float.
                    ret = Float.valueOf(numberFormat.parse(value).floatValue());
                    break;
                case Types.DOUBLE:
                    ret = Double.valueOf(numberFormat.parse(value).doubleValue());
                    break;
                case Types.DATE:
                    try {
                        // The text "0" stands for no date and yields null. Other text that fails
                        // to parse is rethrown with the column name, the value and the pattern in
                        // the message, keeping the original error offset.
                        if (!value.equals("0")) {
                            ret = dateFormat.parse(value);
                        }
                        break;
                    } catch (ParseException ex) {
                        throw new ParseException(
                                "Parsing " + getMetaInfo().getColumnName(c)
                                + " '" + value + "' using "
                                + dateFormat.toPattern(), ex.getErrorOffset());
                    }
                case Types.TIME:
                    try {
                        // Same rule as DATE: "0" gives null, and errors name the time pattern.
                        if (!value.equals("0")) {
                            ret = timeFormat.parse(value);
                        }
                        break;
                    } catch (ParseException ex) {
                        throw new ParseException(
                                "Parsing " + getMetaInfo().getColumnName(c)
                                + " '" + value + "' using "
                                + timeFormat.toPattern(), ex.getErrorOffset());
                    }
                case Types.TIMESTAMP:
                    try {
                        // Same rule as DATE, using the date-time pattern.
                        if (!value.equals("0")) {
                            ret = dateTimeFormat.parse(value);
                        }
                        break;
                    } catch (ParseException ex) {
                        throw new ParseException(
                                "Parsing " + getMetaInfo().getColumnName(c)
                                + " '" + value + "' using "
                                + dateTimeFormat.toPattern(), ex.getErrorOffset());
                    }
                case Types.BLOB:
                    /*
                     * value contains the path of a file, its content is
                     * returned base64 encoded
                     */
                    FileInputStream inp = new FileInputStream(value);
                    // The whole file is read into memory in 1024-byte chunks before encoding, so
                    // the result holds the full content as base64 text.
                    ByteArrayOutputStream out = new ByteArrayOutputStream(
                            8192);
                    byte[] buf = new byte[1024];
                    int chunk;
                    while ((chunk = inp.read(buf)) != -1) {
                        out.write(buf, 0, chunk);
                    }
                    inp.close();
                    ret = Base64Codec.encode(out.toByteArray());
                    break;
                case Types.CHAR:
                case Types.VARCHAR:
                default:
                    // CHAR, VARCHAR and any unlisted type return the text itself as a String.
                    ret = String.valueOf(value);
            }
        } //valid non-empty string
        return ret;
    }

    /**
     * Format an object of given sql column type as localized text.
     * Binary types are rendered as base64 encoded strings.
     *
     * @param columnType java.sql.Types column type
     * @param value native value
     * @param scale scale of numeric values
     * @return formatted text
     */
    public String formatValue(int columnType, Object value, int scale) {
        String ret = null;
        // Null formats as an empty string for every type, mirroring parseValue, which turns empty
        // text into null.
        if (value == null) {
            ret = "";
        } else {
            switch (columnType) {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                case Types.BIGINT:
                    ret = String.valueOf(value);
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    // Number types must hold a Number and date types a Date; otherwise the cast
                    // throws ClassCastException.
                    ret = numberFormat.formatWithScale((Number) value, scale);
                    break;
                case Types.DATE:
                    ret = dateFormat.format((Date) value);
                    break;
                case Types.TIME:
                    ret = timeFormat.format((Date) value);
                    break;
                case Types.TIMESTAMP:
                    ret = dateTimeFormat.format((Date) value);
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                    // A binary column holding anything other than byte[] falls through to the
                    // default branch and is rendered with String.valueOf.
                    if (value instanceof byte[]) {
                        ret = Base64Codec.encode((byte[]) value);
                        break;
                    }
                default:
                    ret = String.valueOf(value);
            }
        }
        return ret;
    }

    public String getDateString(int c) throws SQLException {
        // Null values give null here rather than the empty string formatValue would return; the
        // time and timestamp variants below behave the same.
        java.sql.Date date = getDate(c);
        return date != null ? dateFormat.format(date) : null;
    }

    public String getTimeString(int c) throws SQLException {
        Time time = getTime(c);
        return time != null ? timeFormat.format(time) : null;
    }

    public String getTimestampString(int c) throws SQLException {
        Timestamp time = getTimestamp(c);
        return time != null ? dateTimeFormat.format(time) : null;
    }

    /**
     * Return databound value, numbers formatted with the column scale and
     * extra text.
     * @param col
     * @return formatted text
     * @throws java.sql.SQLException
     */
    public String getFormattedString(int col) throws SQLException {
        String text;
        // Numbers are formatted with the column scale and then given the column's extra text. With
        // '.' as decimal separator and scale 2, a "$" extra turns -12.5 into "$-12.50", putting
        // the sign after the symbol, while "%" turns 12.5 into "12.50%".
        Object obj = getObject(col);
        if (obj instanceof Number) {
            Number numObj = (Number) obj;
            ColumnMetadata meta = getMetaInfo();
            text = formatNumber(numObj, meta.getScale(col));
            String suffix = meta.getExtraText(col);
            if (suffix != null) {
                if (suffix.equals("$")) {
                    if (text.startsWith("-")) {
                        text = suffix + "-" + text.substring(1);
                    } else {
                        text = suffix + text;
                    }
                } else {
                    text += suffix;
                }
            }
        } else {
            // Non-numeric values get no extra text, and null becomes an empty string.
            text = obj != null ? String.valueOf(obj) : "";
        }
        return text;
    }

    //round to specified decimal and convert to string
    public String formatNumber(Number numObj, int scale) {
        // These settings stay on the shared format after the call, so later format calls see the
        // last scale used. With scale 2, 3 formats as "3.00"; with scale 0 the separator is hidden
        // and 2.6 formats as "3".
        numberFormat.setDecimalSeparatorAlwaysShown(scale > 0);
        numberFormat.setMaximumFractionDigits(scale);
        numberFormat.setMinimumFractionDigits(scale);
        return numberFormat.format(numObj);
    }

    /**
     * Return databound value mapped to its label as defined by the group
     * list in column metadata.
     * @param col
     * @return mapped text
     * @throws java.sql.SQLException
     */
    public String getMappedString(int col) throws SQLException {
        ColumnMetadata meta = getMetaInfo();
        String text = getString(col);
        // Searches the column's ChoiceItem list in order and returns the label of the first item
        // whose value equals the text. Without a match or a group list the raw text is returned,
        // and null becomes an empty string.
        if (text != null && meta.getGroupList(col) != null) {
            for (int j = 0; j < meta.getGroupList(col).size(); j++) {
                if (((ChoiceItem) meta.getGroupList(col).get(j)).getValue().equals(text)) {
                    return ((ChoiceItem) meta.getGroupList(col).get(j)).getLabel();
                }
            }
        }
        return text != null ? text : "";
    }

    /**
     * Distinguish between multiple result sets retrieved by one query.
     * @param viewIndex
     */
    public void setViewIndex(int viewIndex) {
        this.viewIndex = viewIndex;
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewIndex() {
        return viewIndex;
    }

    public String getLayout() {
        return layout;
    }

    public String getEncoding() {
        return encoding;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCardMode() {
        boolean cards = false;
        // Mode 0 decides by row count, so zero or one row shows as cards; 1 forces grid and 2
        // forces cards. Any other mode throws IllegalArgumentException.
        switch (viewMode) {
            case 0:
                cards = isSingleRow();
                break;
            case 1:
                cards = false;
                break;
            case 2:
                cards = true;
                break;
            default:
                throw new IllegalArgumentException("unsupported viewmode " + viewMode);
        }
        return cards;
    }

    public boolean isGridMode() {
        boolean grid = true;
        // Gives the opposite of isCardMode for each supported mode and throws for the same
        // unsupported modes.
        switch (viewMode) {
            case 0:
                grid = !isSingleRow();
                break;
            case 1:
                grid = true;
                break;
            case 2:
                grid = false;
                break;
            default:
                throw new IllegalArgumentException("unsupported viewmode " + viewMode);
        }
        return grid;
    }

    /**
     * Check if this view should be displayed in a special view (map,
     * heatmap or camera) independent of isCardMode()/isGridMode().
     *
     * @return true for a special view
     */
    public boolean isSpecialView() {
        // A derived set defers to its parent chain, so only the root's viewType counts; a root
        // gives true for exactly the three listed types.
        return parent != null ? parent.isSpecialView() : "map".equals(viewType)
                || "heatmap".equals(viewType) || "camera".equals(viewType);
    }

    public void setParser(SoapSqlca parser) {
        this.parser = parser;
        // The parser's values replace the attribute map, dropping attributes set earlier with
        // setAttribute.
        attributes = parser.getValues();
        String rowid = parser.getRowidName();
        if (rowid != null) {
            // The rowid text is split on whitespace and commas. A table prefix up to the first dot
            // is dropped, and the token after each name is read as its direction, true only for
            // DESC in any letter case. "t.name DESC" gives column "name" with descending true.
            StringTokenizer scan = new StringTokenizer(rowid, " \t\n\r,");
            int items = scan.countTokens(), index = 0;
            String[] cols = new String[items];
            boolean[] sort = new boolean[items];
            while (scan.hasMoreTokens()) {
                String orderby = scan.nextToken();
                if (orderby.indexOf('.') != -1) {
                    orderby = orderby.substring(orderby.indexOf('.') + 1);
                }
                cols[index] = orderby;
                //look for desc or asc
                if (scan.hasMoreTokens()) {
                    sort[index] = scan.nextToken().equalsIgnoreCase("DESC");
                }
                index++;
            }
            setSortColumns(cols, sort);
        }
    }

    public SoapSqlca getParser() {
        // Walks up to the root parent, so derived sets use the root's parser; hasParser, by
        // contrast, looks only at this set's own field.
        return parent != null ? parent.getParser() : parser;
    }

    public boolean hasParser() {
        // A parser without result metadata does not count.
        return parser != null && parser.getResultMeta() != null;
    }

    public boolean isParsedCardMode() {
        return hasParser() && isCardMode();
    }

    public String[] getSortColumns() {
        return sortColumns;
    }

    public void setSortColumn(String col, boolean desc) {
        sortColumns = new String[]{col};
        sortDescending = new boolean[]{desc};
    }

    public void setSortColumns(String[] cols, boolean[] desc) {
        // Both arrays are stored as given and must stay parallel, one direction per column.
        sortColumns = cols;
        sortDescending = desc;
    }

    public boolean isSortDescending(String col) {
        boolean desc = false;
        if (sortColumns != null) {
            // Lookup uses the exact, case-sensitive name; an unknown column or no sort columns
            // gives false.
            int i = Arrays.asList(sortColumns).indexOf(col);
            if (i != -1) {
                desc = sortDescending[i];
            }
        }
        return desc;
    }

    /**
     * Set the parent result set this one was derived from.
     * @param parent
     */
    public void setParent(ExtendedResultSet parent) {
        // Equivalent to a parent offset of 0.
        setParentWithOffset(parent, 0);
    }

    /**
     * Set the parent result set this one was derived from and the parent
     * row offset.
     * @param parent
     * @param offset
     */
    public void setParentWithOffset(ExtendedResultSet parent, int offset) {
        this.parent = parent;
        this.parentOffset = offset;
    }

    public int getParentOffset() {
        return parentOffset;
    }

    public ExtendedResultSet getParent() {
        return parent;
    }

    public boolean isSingleRow() {
        // An empty set also counts as single-row, so view mode 0 shows it as cards.
        return getRowCount() <= 1;
    }

    public boolean isSingleValue() {
        boolean object = true;
        // Only one column with at most one row counts, and a binary or blob column always does.
        // Otherwise the column must have a native type.
        if (getMetaInfo().getColumnCount() == 1 && getRowCount() <= 1) {
            switch (getMetaInfo().getColumnType(1)) {
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    break;
                default:
                    object = getMetaInfo().hasNativeType(1);
            }
        } else {
            object = false;
        }
        return object;
    }

    public boolean isEmptyRow() {
        // A row with no columns, or with every value null, counts as empty.
        Object[] row = getCurrentRow();
        boolean empty = true;
        for (int i = 0; i < row.length; i++) {
            if (row[i] != null) {
                empty = false;
                break;
            }
        }
        return empty;
    }

    public Exception getException(int row) {
        // Without any recorded exceptions, or without an entry for the row, the result is null.
        return exceptions != null ? (Exception) exceptions.get(Integer.valueOf(row))
                : null;
    }

    public void selectRow(int row) {
        if (selectedRows == null) {
            selectedRows = new SparseBooleanArray();
        }
        // At most one row is selected: selecting clears every earlier selection, and the counter
        // changes so views can detect it.
        selectedRows.clear();
        selectedRows.put(row, true);
        incrementUpdateCounter();
    }

    public void deselectRow(int row) {
        if (selectedRows == null) {
            selectedRows = new SparseBooleanArray();
        }
        selectedRows.delete(row);
        incrementUpdateCounter();
    }

    public boolean isRowSelected(int row) {
        // Rows never selected, or deselected since, read as false.
        return selectedRows != null && selectedRows.indexOfKey(row) > -1
                ? selectedRows.get(row) : false;
    }

    /**
     * Set a misc. attribute
     */
    public void setAttribute(String name, Object value) {
        if (attributes == null) {
            // Created on demand; a later setParser replaces this map with the parser's values.
            attributes = new HashMap();
        }
        attributes.put(name, value);
    }

    /**
     * Get a misc. custom attribute
     */
    public Object getAttribute(String name) {
        return attributes == null ? null : attributes.get(name);
    }

    /**
     * A named value of the result (the parser's values or a set attribute).
     */
    public Object getParameter(String name) {
        return getAttribute(name);
    }

    public <T> T getObject(int col, Class<T> type) throws SQLException {
        // Class.cast lets null through and throws ClassCastException when the value is of another
        // type.
        return type.cast(getObject(col));
    }

    public <T> T getObject(String col, Class<T> type) throws SQLException {
        return type.cast(getObject(col));
    }

    public int getSize() {
        return getRowCount();
    }

    public Object getColumnValue(int col) throws SQLException {
        return getObject(col);
    }

    public void setEditable(boolean editable) {
        // Only the read-only state of a set that is not loaded changes, because isReadOnly always
        // returns true once the set is loaded.
        setForcedReadOnly(!editable);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isInsertAllowed() {
        return insertAllowed;
    }

    public boolean isUpdateAllowed() {
        return updateAllowed;
    }

    public boolean isDeleteAllowed() {
        return deleteAllowed;
    }

    /**
     * Set default insertable, updatable, deletable.
     * @param insert
     */
    public void setInsertAllowed(boolean insert) {
        this.insertAllowed = insert;
    }

    public void setUpdateAllowed(boolean update) {
        this.updateAllowed = update;
    }

    public void setDeleteAllowed(boolean delete) {
        this.deleteAllowed = delete;
    }

    /**
     * Clear modification history meta information recorded by markColumnChanged()
     * and markRowInserted() methods.
     */
    public void clearModifications() throws SQLException {
        // Dropping modifiedRows first makes clearRowState skip its per-row delete, and dropping
        // groupBitmaps makes isRowBreak recompute the groups on next use.
        insertedRows = null;
        modifiedRows = null;
        groupBitmaps = null;
        clearRowState();
    }

    public void clearRowState() throws SQLException {
        // Only the current row's modified flag is removed; the flags of other rows remain.
        if (modifiedRows != null) {
            modifiedRows.delete(getRow());
        }
        changedColumns = null;
        savedValues = null;
        // Mode 0 lets the next markColumnChanged take a fresh snapshot.
        editMode = 0;
    }

    public void notifyChange(String from) throws SQLException {
        fireChange(from, false);
    }

    /**
     * Notify all our registered observers that data changed. When the
     * structure changed, modifications are cleared and observers receive
     * Boolean.TRUE.
     *
     * @param from
     * @param invalidate
     * @throws java.sql.SQLException
     */
    public void fireChange(String from, boolean invalidate) throws SQLException {
        // Observable only delivers after setChanged, so that call must precede notifyObservers;
        // the counter is raised before observers run, so they read the new value.
        setChanged();
        incrementUpdateCounter();
        if (debugLogging && countObservers() > 0) {
            LogUtils2.logDebug(
                    this, "setDataChanged", "Notify " + countObservers()
                    + " observers of change started by " + from + ", hasChanged="
                    + hasChanged() + " structureChanged=" + invalidate + " UID="
                    + updateCounter);
        }
        if (invalidate) {
            // For structural changes, edit state and automatic column widths are reset before
            // observers are told, and observers receive Boolean.TRUE instead of null.
            clearModifications();
            getMetaInfo().clearAutoWidths();
            notifyObservers(Boolean.TRUE);
        } else {
            notifyObservers(null);
        }
        if (debugLogging && countObservers() > 0) {
            LogUtils2.logDebug(
                    this, "setDataChanged", "Notify " + countObservers()
                    + " observers of change completed");
        }
    }

    public void incrementUpdateCounter() {
        updateCounter++;
    }

    public void setEditMode(int mode) {
        editMode = mode;
    }

    public int getEditMode() {
        return editMode;
    }

    public boolean isInserting() {
        // Mode 1, set through setEditMode, marks an insert; mode 2, also set by markColumnChanged,
        // marks an update.
        return editMode == 1;
    }

    public boolean isUpdating() {
        return editMode == 2;
    }

    public boolean isRowBreak(int col) throws SQLException {
        boolean brk = false;
        // The bitmap is built once over all rows and reused until clearModifications discards it.
        if (groupBitmaps == null) {
            LogUtils2.logDebug(this, "rowBreaksAtColumn", "Computing groups");
            int columns = getMetaInfo().getColumnCount();
            groupBitmaps = new ArrayList(getRowCount());
            HashMap last = new HashMap();
            ArrayList cols = new ArrayList();
            for (int j = 0; j < columns; j++) {
                // Only span columns take part in grouping; other columns never get a break bit.
                if (getMetaInfo().hasSpan(j + 1)) {
                    cols.add(Integer.valueOf(j));
                }
            }
            LogUtils2.logDebug(
                    this, "rowBreaksAtColumn", "Groups on column " + cols);
            // The scan moves the cursor, so the current row is saved and restored around it.
            pushRow();
            beforeFirst();
            while (next()) {
                BitSet flags = new BitSet(columns);
                groupBitmaps.add(flags);
                for (int j = 0; j < cols.size(); j++) {
                    int group = ((Integer) cols.get(j)).intValue();
                    Object obj = getObject(group + 1);
                    // A break is marked whenever a value differs from the previous row's value in
                    // the same column; values A, A, B give set, clear, set. A leading null equals
                    // the missing previous value, so it is no break.
                    if (!valuesEqual(last.get(Integer.valueOf(group)), obj)) {
                        last.put(group, obj);
                        flags.set(group, true);
                    } else {
                        flags.set(group, false);
                    }
                }
            }
            popRow();
            LogUtils2.logDebug(
                    this, "rowBreaksAtColumn", "Groups bitmap size="
                    + groupBitmaps.size() + " flags=" + groupBitmaps);
        }
        // getRow is 1-based and the list 0-based, and col is 1-based as well. A cursor before the
        // first row gives -1, and the method then returns false.
        int row = getRow() - 1;
        if (row >= 0 && row < groupBitmaps.size()) {
            brk = ((BitSet) groupBitmaps.get(row)).get(col - 1);
        } else {
            LogUtils2.logDebug(
                    this, "rowBreaksAtColumn", "Asked for row " + row
                    + " out of bitmap size=" + groupBitmaps.size());
        }
        return brk;
    }

    //two nulls are equal, a null and a value are not
    private static boolean valuesEqual(Object a, Object b) {
        boolean equal = false;
        if (a != null && b != null) {
            equal = a.equals(b);
        } else if ((a != null || b == null) && (a == null || b != null)) {
            equal = true;
        }
        return equal;
    }

    public int getSavedRow() {
        return savedRow;
    }

    public Object[] getSavedValues() {
        return savedValues;
    }

    public Object getSavedValue(int col) {
        // col is 1-based. savedValues is null before the first markColumnChanged of an edit and
        // after clearRowState, and this call then throws NullPointerException.
        return savedValues[col - 1];
    }

    /**
     * Mark column changed, saving the current row values on the first change.
     *
     * @param col
     * @throws java.sql.SQLException
     */
    protected void markColumnChanged(int col) throws SQLException {
        // Both structures are created lazily; changedColumns is sized to the column count and
        // indexed 0-based.
        if (modifiedRows == null) {
            modifiedRows = new SparseBooleanArray();
        }
        if (changedColumns == null) {
            changedColumns = new BitSet(getMetaInfo().getColumnCount());
        }
        // editMode 0 means no edit is running. The first change of a row snapshots its number and
        // values for getSavedValue() and sets mode 2, so later changes keep that snapshot.
        // clearRowState() resets the mode to 0.
        if (editMode == 0) {
            // A row still pending upload cannot start an update; the check runs only on the first
            // change of an edit.
            if (isNewRowPending()) {
                throw new SQLException(
                        "A row inserted but not uploaded to server can not be updated");
            }
            savedRow = getRow();
            // clone() copies only the array, so the snapshot keeps its own slots while sharing the
            // value objects.
            savedValues = getCurrentRow().clone();
            editMode = 2;
        }
        modifiedRows.put(Integer.valueOf(getRow()), true);
        changedColumns.set(col - 1, true);
    }

    protected void markRowInserted() throws SQLException {
        if (insertedRows == null) {
            insertedRows = new SparseBooleanArray();
        }
        // Keyed by the 1-based row number at the time of the call.
        insertedRows.put(getRow(), true);
    }

    public boolean isRowModified() throws SQLException {
        // Checks the current row only; rows never marked read as false.
        return modifiedRows != null && modifiedRows.indexOfKey(getRow()) > -1
                ? modifiedRows.get(getRow()) : false;
    }

    public boolean isRowInserted() throws SQLException {
        return insertedRows != null && insertedRows.indexOfKey(getRow()) > -1
                ? insertedRows.get(getRow()) : false;
    }

    public boolean isColumnChanged(int idx) {
        // idx is 1-based; with no changes recorded the answer is false, and clearRowState drops
        // these bits.
        return changedColumns != null ? changedColumns.get(idx - 1) : false;
    }

    public String getColumnText(int row, int col) {
        // The base implementation returns null; getColumnBytes and hasColumnBlob likewise give
        // null and false here.
        return null;
    }

    public byte[] getColumnBytes(String col) {
        return null;
    }

    public boolean hasColumnBlob(int col) {
        return false;
    }

    /**
     * Build column override items from the column extra texts expanded
     * with the values of the given row.
     *
     * @param row 0-based row
     * @param col column index
     * @return items, or null if the column has no such extra texts
     */
    public ClickableItem[] buildColumnOverride(int row, int col) throws SQLException {
        ColumnMetadata meta = getMetaInfo();
        String hRef = meta.getExtraTextB(col);
        String script = meta.getExtraTextC(col);
        // Both extra texts B and C must be present. Each is expanded with values from 1-based row
        // row + 1 and wrapped in a single SoapObjectItem.
        return hRef != null && script != null ? new ClickableItem[]{
                    new SoapObjectItem(
                    SqlTemplate.expandParams(this, row + 1, hRef, 0),
                    SqlTemplate.expandParams(this, row + 1, script, 0))}
                : null;
    }

    public int hasColumnOverride(int idx) {
        ColumnMetadata meta = getMetaInfo();
        String hRef = meta.getExtraTextB(idx);
        String script = meta.getExtraTextC(idx);
        // Returns 1 if metadata defines an override or one was set with setColumnOverride,
        // otherwise 0.
        return (hRef != null && script != null) || (columnOverrides != null
                && columnOverrides.containsKey(idx)) ? 1 : 0;
    }

    /**
     * @param c
     * @param item
     */
    public void setColumnOverride(int c, ClickableItem[] item) {
        if (columnOverrides == null) {
            columnOverrides = new HashMap();
        }
        // A later call for the same column replaces the earlier items.
        columnOverrides.put(c, item);
    }

    /**
     * Return items set by setColumnOverride for the column, otherwise build
     * them from the column metadata.
     * @param row
     * @param col
     * @return ClickableItem
     */
    public ClickableItem[] getColumnOverride(int row, int col) throws SQLException {
        // Explicit items win over metadata, so a column set with null items returns null rather
        // than building from metadata.
        return columnOverrides == null ? buildColumnOverride(row, col)
                : columnOverrides.containsKey(col)
                        ? (ClickableItem[]) columnOverrides.get(col)
                        : buildColumnOverride(row, col);
    }

    /**
     * Find the first column after the spans without a native type.
     * @return next free column index
     */
    public int getNextFreeColumn() {
        ColumnMetadata meta = getMetaInfo();
        int columns = meta.getColumnCount(), freeCol = 0;
        // look for first unused column after spans and native types.
        for (freeCol = meta.countSpans() + 1; freeCol <= columns; freeCol++) {
            if (!meta.hasNativeType(freeCol)) {
                return freeCol;
            }
        }
        // When every column after the spans has a native type, the first column after the spans is
        // returned anyway. With 5 columns and 2 spans, if columns 3 and 4 are native and 5 is not,
        // the result is 5; if all three are native, it is 3.
        return meta.countSpans() + 1;
    }

    /**
     * Return column index given its name.
     * @param name
     * @return index of column
     * @throws java.sql.SQLException column not found in our header
     */
    @Override
    public int findColumn(String name) throws SQLException {
        return getMetaInfo().getColumnIndex(name);
    }

    /**
     * Return true if column name exists in our column metadata
     * @param name
     * @return exists
     */
    public boolean hasColumn(String name) {
        return getMetaInfo().hasColumn(name);
    }

    public boolean isColumnEditable(int col) {
        boolean editable = true;
        ColumnMetadata meta = getMetaInfo();
        boolean allowed = true;
        // A visible header blocks editing unless metadata says to hide it in the current view
        // mode.
        if (meta.isHeaderVisible(col)) {
            if (meta.hasHeader(col) && !meta.shouldHideHeader(col, isCardMode())) {
                allowed = false;
            }
        }
        //a column whose header span is a series of another column is not editable
        if (allowed && meta.isHeaderVisible(col)) {
            // Another column whose header lists this column's span index as a series id blocks
            // editing; the column's own header is skipped.
            int spanIndex = meta.getHeaderSpan(col);
            for (int j = 1; j <= meta.getColumnCount(); j++) {
                if (j != col) {
                    ResultSetHeaderInfo o2 = meta.getHeader(j);
                    if (o2 != null && o2.hasSeriesId(spanIndex)) {
                        allowed = false;
                        break;
                    }
                }
            }
        }
        // Card mode ignores spans, while grid mode also refuses span columns; flagged columns are
        // never editable.
        if (isCardMode()) {
            if (!allowed || meta.isFlagged(col)) {
                editable = false;
            }
        } else {
            if (!allowed || meta.hasSpan(col) || meta.isFlagged(col)) {
                editable = false;
            }
        }
        return editable;
    }

    /**
     * Return whether given column can be written upstream. This is
     * false if column is non-writable or auto increment.
     *
     * @param col
     * @return true if writable
     */
    public boolean isColumnWritable(int col) {
        boolean writable = true;
        // Writable in metadata and not auto-increment is the baseline for every case below.
        boolean basic = getMetaInfo().isWritable(col)
                && !getMetaInfo().isAutoIncrement(col);
        // During an insert, only the baseline counts.
        if (isInserting()) {
            writable = basic;
        } else if (isLoaded()) {
            // A loaded set allows writes only in card mode, and only if a linked insert or delete
            // is allowed.
            if (!basic || !isCardMode() ||
                    (!canInsert(true) && !canDelete(true))) {
                writable = false;
            }
        } else {
            // An unloaded set in card mode needs both insert and delete. In grid mode either one
            // suffices, since && binds tighter than || on the line below.
            if (isCardMode()) {
                if (!basic || !canInsert(false) || !canDelete(false)) {
                    writable = false;
                }
            } else if (!basic || !canInsert(false) && !canDelete(false)) {
                writable = false;
            }
        }
        return writable;
    }

    public boolean isColumnSortable(int col) {
        // Only the scalar types listed here sort; binary, BLOB, ARRAY and any other type return
        // false.
        switch (getMetaInfo().getColumnType(col)) {
            //single value types
            case Types.LONGNVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BIT:
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.NUMERIC:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.CLOB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Set sort direction for the given column.
     *
     * @param col name
     * @param desc descending
     */
    public void setColumnSortOrder(String col, boolean desc) throws SQLException {
        // Resolves the name with findColumn, which fails for unknown columns, then uses the index
        // version implemented by subclasses.
        setColumnSortOrder(findColumn(col), desc);
    }

    public abstract void setColumnSortOrder(int col, boolean desc) throws SQLException;

    public DBMemoryResultSet getRowRange(int min, int max) throws SQLException {
        // min is a 0-based inclusive start and max an exclusive end, clipped to the row count.
        // With 4 rows, min 2 and max 5 copies 1-based rows 3 and 4; min 5 gives an empty set.
        if (min < 0) {
            throw new SQLException("illegal start position");
        } else if (min >= max) {
            throw new SQLException("start position must be less than end");
        }
        // The cursor is saved and restored so callers keep their position.
        pushRow();
        ArrayList rows = new ArrayList();
        int total = getRowCount();
        for (; min < total && min < max; min++) {
            absolute(min + 1);//min is 0-based
            rows.add(getCurrentRow());
        }
        popRow();
        return new DBMemoryResultSet(this, rows);
    }

    public ExtendedResultSet getSubset() throws SQLException{
        return createSubset(false);
    }
    /**
     * Create a view that only contains the current row, delegating to the
     * parent when there is one.
     * @return subset
     */
    public ExtendedResultSet createSubset(boolean copyRows) throws SQLException {
        ExtendedResultSet subset;
        ExtendedResultSet parentRS = getParent();
        if (parentRS != null) {
            // Moves the parent's cursor to this set's row number and takes the subset there, so
            // the subset is built by the root set and the parent's cursor stays moved.
            parentRS.absolute(getRow());
            subset = parentRS.getSubset();
        } else {
            // At the root, a one-row memory set starting at the 0-based current row is built, with
            // the 1-based row as its parent offset: on row 3 it copies index 2 and records offset
            // 3. View mode 2 shows it as cards.
            DBMemoryResultSet fakeRS = new DBMemoryResultSet(
                    this, getRow() - 1, 1);
            subset = fakeRS;
            fakeRS.setParentWithOffset(this, getRow());
            fakeRS.setViewMode(2);
        }
        return subset;
    }

    /**
     * Create a view that wraps this set, shown in matrix mode.
     * @return linked view
     */
    public ExtendedResultSet createLinkedView() {
        ForwardingResultSet subset = new ForwardingResultSet(this);
        // Mode 2 makes the wrapper report card mode.
        subset.setViewMode(2);
        return subset;
    }

    /**
     * Build a view made of the span columns, the first other non flagged
     * column and the given value column.
     *
     * @param col value column
     * @return DBMemoryResultSet
     * @throws java.sql.SQLException
     */
    public DBMemoryResultSet buildGroupedView(int col) throws SQLException {
        ColumnMetadata meta = getMetaInfo();
        // Slots hold the span columns first, then the first other unflagged non-span column, then
        // the value column last. With columns region (span), name, amount and col 3, the roles are
        // region, name, amount.
        String[] roles = new String[meta.countSpans() + 2];
        int columns = meta.getColumnCount(), index = 0;
        //sets on spanned col
        for (int j = 0; j < columns; j++) {
            if (!meta.isFlagged(j + 1)) {
                if (meta.getSpanCount(j + 1) != 0) {
                    roles[index++] = meta.getColumnName(j + 1);
                } else if (j + 1 != col && roles[roles.length - 2] == null) {
                    roles[roles.length - 2] = meta.getColumnName(j + 1);
                }
            }
        }
        //value col
        roles[roles.length - 1] = meta.getColumnName(col);
        // The value column header's getIconPosition() result is passed as the scale, or 0 without
        // a header.
        int scale = meta.getHeader(col) != null
                ? meta.getHeader(col).getIconPosition() : 0;
        // The view covers all rows from 0, uses the role names as columns, and is marked built,
        // which isBuilt then reports.
        DBMemoryResultSet grouped = new DBMemoryResultSet(
                this, roles, 0, getRowCount());
        grouped.getMetaInfo().addHeader(grouped, roles.length, scale);
        grouped.markBuilt();
        return grouped;
    }

    protected void markBuilt() {
        // Set only by buildGroupedView in this class.
        built = true;
    }

    public boolean isBuilt() {
        return built;
    }

    /**
     * Build a time series view of this set, first column must be a date
     * and the numeric columns are grouped by time.
     * @param offset
     * @return resultset view of this
     * @throws java.sql.SQLException if the first column is not a date or
     * there are less than 2 columns
     */
    public DBMemoryResultSet transposeToTimeSeries(int offset) throws SQLException {
        int valueIndex = 3;
        java.sql.Date last = null;
        ColumnMetadata meta = getMetaInfo();
        DBMemoryResultSet derived;
        int columnCount = meta.getColumnCount();
        // The checks come before any cursor movement, so a rejected set keeps its position.
        if (!meta.isDateType(1)) {
            throw new SQLException(
                    "Time series matrix requires first column of "
                    + "type Date or Time");
        }
        if (columnCount < 2) {
            throw new SQLException(
                    "Time series matrix requires at lest 2 columns");
        }
        int seriesIndex = 6;
        // With headers the layout is group_h, group_d, key, t_val, t_var, t_per, data_series (7
        // columns); without headers group_h is dropped and every index shifts down by one. In that
        // case colType[0], set to CHAR below, is overwritten with DATE through keyIndex - 1.
        String[] colName = new String[meta.hasHeaders() ? 7 : 6];
        int[] colType = new int[meta.hasHeaders() ? 7 : 6];
        int percentIndex;
        int varianceIndex;
        int keyIndex;
        if (meta.hasHeaders()) {
            colName[0] = "group_h";
            percentIndex = 5;
            varianceIndex = 4;
            keyIndex = 2;
        } else {
            percentIndex = 4;
            seriesIndex = 5;
            varianceIndex = 3;
            keyIndex = 1;
            valueIndex = 2;
        }
        colName[keyIndex - 1] = "group_d";
        colName[keyIndex] = "key";
        colName[valueIndex] = "t_val";
        colName[varianceIndex] = "t_var";
        colName[percentIndex] = "t_per";
        colName[seriesIndex] = "data_series";
        colType[0] = Types.CHAR;
        colType[keyIndex - 1] = Types.DATE;
        colType[keyIndex] = Types.CHAR;
        colType[valueIndex] = Types.DOUBLE;
        colType[varianceIndex] = Types.DOUBLE;
        colType[percentIndex] = Types.DOUBLE;
        colType[seriesIndex] = Types.ARRAY;
        // Only the first two dates and the last date are read, and the cursor is left on the last
        // row.
        beforeFirst();
        java.sql.Date first;
        if (next()) {
            first = getDate(1);
        } else {
            first = null;
        }
        java.sql.Date next;
        if (next()) {
            next = getDate(1);
        } else {
            next = null;
        }
        if (last()) {
            last = getDate(1);
        }
        derived = new DBMemoryResultSet(new ColumnMetadata(
                colName, colType), new ArrayList());
        derived.setParent(this);
        // The gap between the first two rows becomes the time unit and the gap from first to last
        // the count. Because setTimeOffset then groups by that same unit, it also collects
        // override items and extra texts.
        if (first != null && next != null) {
            int unit1 = DateUtils2.getUnit(first, next);
            int unit2 = DateUtils2.getUnit(first, last);
            LogUtils2.logDebug(
                    this, "traspose", "Initial gap between " + first + " "
                    + next + " is " + DateUtils2.getUnitName(unit1)
                    + " total gap is " + unit2);
            derived.setTimeSpec(unit1, unit2);
            derived.setTimeOffset(offset, derived.getTimeUnit());
        } else {
            // With fewer than two rows no time spec is set, and the derived set keeps its empty
            // row list.
            LogUtils2.log(
                    "W", this, "traspose",
                    "ResultSet requires at least 2 rows to become a serie");
        }
        // Metadata indexes are 1-based, hence the +1 on 0-based positions. Column 2 (group_d with
        // headers, key without) is grouped, the percentage gets span 1 and scale 2, the variance
        // span -1, and the series array is hidden.
        if (meta.hasHeaders()) {
            derived.getMetaInfo().setGroup(1, 1);
        }
        derived.getMetaInfo().setGroup(2, 1);
        derived.getMetaInfo().setSpan(percentIndex + 1, 1);
        derived.getMetaInfo().setScale(percentIndex + 1, 2);
        derived.getMetaInfo().markFixed(percentIndex + 1);
        derived.getMetaInfo().setSpan(varianceIndex + 1, -1);
        derived.getMetaInfo().setHidden(seriesIndex + 1, true);
        return derived;
    }

    public void setTimeOffset(int offset, int group) throws SQLException {
        // This set must be a DBMemoryResultSet whose parent is the data source; its rows are
        // rebuilt in place, one per numeric column after the date column. A changed unit resets
        // the offset to the latest group.
        boolean fgroup = timeGroup != group;
        boolean fRollbackRows = timeUnit == group;
        timeGroup = group;
        // The field keeps the offset as passed, while the local offset may be replaced below.
        timeOffset = offset;
        timeSeriesLabels = new ArrayList();
        ExtendedResultSet source = getParent();
        ColumnMetadata meta = source.getMetaInfo();
        int col = 0, idx, columnCount = meta.getColumnCount();
        ArrayList rows = ((DBMemoryResultSet) this).getRows();
        LogUtils2.logDebug(
                this, "setTimeOffset", "Group by " + DateUtils2.getUnitName(group)
                + " offset=" + offset + " rows=" + source.getRowCount());
        rows.clear();
        ArrayList groups = new ArrayList();
        ArrayList valueHolders = new ArrayList();
        // Column 1 holds the dates, so scanning starts at column 2 and skips non-numeric columns.
        for (col = 1 + 1; col <= columnCount; col++) {
            if (meta.isNumeric(col)) {
                LogUtils2.logDebug(
                        this, "setTimeOffset", "Group by "
                        + DateUtils2.getUnitName(group) + " column '"
                        + meta.getColumnName(col) + "'");
                float value = 0;
                ClickableItem[] lastItem = null, item = null;
                ArrayList lastExtra = null, extra = null;
                java.sql.Date date0 = null;
                groups.clear();
                valueHolders.clear();
                source.beforeFirst();
                while (source.next()) {
                    java.sql.Date date2 = source.getDate(1);
                    // Override items come from the 0-based source row, and the non-numeric columns
                    // up to the next numeric one are collected as extra texts.
                    if (fRollbackRows) {
                        item = source.getColumnOverride(source.getRow() - 1, col);
                        extra = null;
                        for (idx = col + 1; idx <= columnCount; idx++) {
                            if (meta.isNumeric(idx)) {
                                break;
                            } else {
                                if (extra == null) {
                                    extra = new ArrayList();
                                }
                                extra.add(source.getString(idx));
                            }
                        }
                    }
                    if (date0 == null) {
                        date0 = date2;
                    }
                    // date0 is the previous row's date, so a group closes when consecutive rows
                    // differ by the unit. The closed group is labeled with its last date and keeps
                    // that row's item and texts. If the first three rows of values 2, 3, 5, 4
                    // report no difference and the fourth does, the groups are 10 and 4.
                    switch (group) {
                        case 1:
                            if (DateUtils2.differsByMinute(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, hourMinuteFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        case 2:
                            if (DateUtils2.differsByHour(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, hourMinuteFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        case 3:
                            if (DateUtils2.differsByDay(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, dateFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        case 4:
                            if (DateUtils2.differsByWeek(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, dateFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        case 5:
                            if (DateUtils2.differsByMonth(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, monthYearFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        case 6:
                            if (DateUtils2.differsByYear(date0, date2)) {
                                groups.add(new DateUtils2.LabeledDate(date0, yearFormat.format(date0)));
                                valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                                value = source.getFloat(col);
                            } else {
                                value += source.getFloat(col);
                            }
                            break;
                        // Units 1 to 6 are handled; any other group throws
                        // IllegalArgumentException.
                        default:
                            throw new IllegalArgumentException("unssuported timeseries group " + group);
                    }
                    date0 = date2;
                    lastExtra = extra;
                    lastItem = item;
                }
                // The group still open after the scan is flushed here, so with source rows every
                // column gets at least one point.
                switch (group) {
                    case 1:
                        groups.add(new DateUtils2.LabeledDate(date0, hourMinuteFormat.format(date0)));
                        valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                        break;
                    case 2:
                        groups.add(new DateUtils2.LabeledDate(date0, hourMinuteFormat.format(date0)));
                        valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                        break;
                    case 3:
                    case 4:
                        groups.add(new DateUtils2.LabeledDate(date0, dateFormat.format(date0)));
                        valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                        break;
                    case 5:
                        groups.add(new DateUtils2.LabeledDate(date0, monthYearFormat.format(date0)));
                        valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                        break;
                    case 6:
                        groups.add(new DateUtils2.LabeledDate(date0, yearFormat.format(date0)));
                        valueHolders.add(new DateUtils2.ValueHolder(value, lastItem, lastExtra));
                        break;
                }
                int drilled = groups.size();
                // offset is a 1-based position in the group list; after a change of unit it points
                // to the latest group, so with 4 groups it becomes 4.
                if (fgroup) {
                    offset = drilled;
                }
                LogUtils2.logDebug(
                        this, "setTimeOffset", "Column '"
                        + meta.getColumnName(col) + "' has grouped to "
                        + drilled + " rows of a total of "
                        + source.getRowCount() + " offset=" + offset
                        + " group=" + group + " group-changed=" + fgroup);
                // The row reports the group at offset and the change from the group before it.
                // Last 150 and previous 100 give a diff of 50 and a percentage of 50; a previous
                // value of 0 or less gives a percentage of 0.
                DateUtils2.LabeledDate date1 = drilled > 0
                        ? (DateUtils2.LabeledDate) groups.get(offset - 1) : null;
                float last1 = drilled > 0
                        ? ((DateUtils2.ValueHolder) valueHolders.get(offset - 1)).getValue() : 0,
                        prev1 = drilled > 1
                        ? ((DateUtils2.ValueHolder) valueHolders.get(offset - 2)).getValue() : 0;
                value = drilled > 0 ? last1 : 0;
                float diff = drilled > 1 ? (last1 - prev1) : 0;
                float drillPerc = drilled > 1 && prev1 > 0
                        ? (last1 - prev1) / prev1 * 100 : 0;
                DateUtils2.ValueHolder data[] = (DateUtils2.ValueHolder[]) valueHolders.toArray(new DateUtils2.ValueHolder[valueHolders.size()]);
                // The row layout matches the columns built by transposeToTimeSeries, with the
                // whole ValueHolder array in the last column.
                if (meta.hasHeaders()) {
                    rows.add(new Object[]{meta.getHeader(col).getLabel(), date1,
                                meta.getColumnName(col), value, diff, drillPerc, data});
                } else {
                    rows.add(new Object[]{date1, meta.getColumnName(col), value,
                                diff, drillPerc, data});//record with data array
                }
                timeSeriesLabels.add(meta.getColumnName(col));
            }
        }
        // groups is cleared for each numeric column, so the stored points are those of the last
        // numeric column scanned.
        timeSeriesPoints = (DateUtils2.LabeledDate[]) groups.toArray(new DateUtils2.LabeledDate[groups.size()]);
        // Treated as a structural change: edit state is cleared and observers receive
        // Boolean.TRUE.
        fireChange("setTimeOffset", true);
    }

    public void setTimeSpec(int unit, int units) {
        // unit is the grouping unit and units the total count between the first and last dates, as
        // set by transposeToTimeSeries.
        timeUnit = unit;
        timeCount = units;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public int getTimeCount() {
        return timeCount;
    }

    public int getTimeGroup() {
        return timeGroup;
    }

    public ArrayList getTimeSeriesLabels() {
        return timeSeriesLabels;
    }

    public DateUtils2.LabeledDate[] getTimeSeriesPoints() {
        return timeSeriesPoints;
    }

    public DateUtils2.ValueHolder[] getTimeSeriesData() throws SQLException {
        // The last column is data_series, holding the current row's ValueHolder array; on sets
        // without it the cast fails.
        return (DateUtils2.ValueHolder[]) getObject(getMetaInfo().getColumnCount());
    }

    public boolean hasTimeSeries() {
        // Points are only set by setTimeOffset.
        return timeSeriesPoints != null;
    }

    /**
     * Convert file extension to a mime type
     * @param ext
     * @return mime type, or the extension if unknown
     */
    public static final String mimeTypeFor(String ext) {
        // Matching is exact and case-sensitive: xls, xlsx and csv share one type, an unknown
        // extension such as "txt" comes back unchanged, and null throws NullPointerException.
        if (ext.equals("xml")) {
            ext = "text/xml";
        } else if (ext.equals("html")) {
            ext = "text/html";
        } else if (ext.equals("pdf")) {
            ext = "application/pdf";
        } else if (ext.equals("xls")) {
            ext = "application/excel";
        } else if (ext.equals("xlsx")) {
            ext = "application/excel";
        } else if (ext.equals("csv")) {
            ext = "application/excel";
        }
        return ext;
    }

    /**
     * Query the source of this resultset.
     *
     * @param activity
     * @param masterView
     * @return ResultTree
     * @throws java.sql.SQLException input error
     */
    public abstract ResultTree query(final BaseActivity activity,
            final boolean masterView) throws SQLException;

    /**
     * Move cursor position to given offset.
     *
     * @param offset
     * @throws java.sql.SQLException input error
     */
    public abstract void seekTo(long offset) throws SQLException;

    /**
     * Once true, the set reports sqlite and read-only, and the insert, update and delete checks
     * also require the linked flag.
     */
    public abstract boolean isLoaded();

    public abstract boolean isRowVisible(int row);

    public abstract ExtendedResultSet[] getChildViews(boolean looped) throws SQLException;

    public abstract Geometry getColumnInfo(int index) throws SQLException;

    public abstract void reload() throws SQLException;

    public abstract boolean isInsertable();

    public abstract boolean isUpdatable();

    public abstract boolean isDeletable();

    /**
     * isSingleRow, isSingleValue, isRowBreak and the range and view builders rely on this count.
     */
    public abstract int getRowCount();

    public abstract boolean isEditable();

    public abstract boolean isCached();

    public abstract boolean isNewRowPending();

    public abstract void refresh() throws SQLException;

    public abstract int getRowLimit();

    /**
     * Used for edit snapshots, emptiness checks and range copies; getRowRange stores the returned
     * arrays directly.
     */
    public abstract Object[] getCurrentRow();

    /**
     * Return the meta data about this cursors columns.
     *
     * @return column metadata
     */
    public abstract ColumnMetadata getMetaInfo();

}
