/*
 * Holds one ColumnInfo per result-set column and answers JDBC ResultSetMetaData queries, plus
 * display data such as widths, header groups, range styles and link targets, all addressed by
 * 1-based column number. Each constructor fills the columns array from a different source and then
 * calls buildIndex, which maps lowercase names to positions and rejects duplicates. The result-set
 * and string-map constructors also call computeHeaderInfo, which derives the summary flags and key
 * column that the has* getters return. Nearly every accessor first calls checkColumn, and errors
 * from these helpers escape as checked SQLExceptions through sneakyThrow even where no throws
 * clause is declared. computeWidth reads cell values, so setRows must be called before it for
 * numeric or text columns.
 */
package talverix.android.jdbc.data;

import android.view.ViewGroup;

import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.jdbc.sqlite.SqliteResultSetMetaData;
import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.query.ChoiceItem;
import talverix.android.util.expression.ExpressionParser;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ColumnMetadata implements ResultSetMetaData
{
    /**
     * Shared by all instances and switched by setDebug; it gates the debug log calls in this
     * class.
     */
    private static boolean debugEnabled = false;
    /**
     * Column descriptors in result order; element i describes JDBC column i + 1, and buildIndex
     * must run again whenever the array is replaced.
     */
    ColumnInfo columns[];
    /**
     * Name of the column computeHeaderInfo picks as key, or one set through setKeyColumn; it stays
     * null when the first column already carries a header.
     */
    private String keyColumn;
    /**
     * These summary flags are recalculated by computeHeaderInfo and copied as they are by the copy
     * constructor; setGroup, markFixed and the other per-column setters do not refresh them.
     */
    private boolean hasGroups;
    private boolean hasRangeStyles;
    private boolean hasHeaders;
    private boolean hasFixed;
    private boolean hasHeaderTags;
    /**
     * Result set scanned by computeWidth; null until setRows is called.
     */
    private ExtendedResultSet rows;
    /**
     * Lowercase column name to 1-based Integer position, rebuilt by buildIndex and read by
     * getColumnIndex and hasColumn.
     */
    private HashMap nameToIndex = new HashMap(20);
    /**
     * Lowercase label, or the lowercase name when there is no label, to 1-based position; a
     * repeated label replaces the earlier entry without an error.
     */
    private HashMap labelToIndex = new HashMap(20);

    /**
     * Looks up each requested name in rs with findColumn and copies that column's metadata, so the
     * new order follows cols rather than rs, and an unknown name makes findColumn fail. The index
     * and the header summary are then built from the copied entries.
     */
    public ColumnMetadata(ExtendedResultSet rs, String cols[]) throws SQLException
    {
        columns = new ColumnInfo[cols.length];

        for (int i = 0; i < cols.length; i++)
        {
            columns[i] = new ColumnInfo(rs.getMetaInfo(), rs.findColumn(cols[i]));
        }

        buildIndex();
        computeHeaderInfo();
    }

    /**
     * Copies each column of md into a new ColumnInfo and carries over md's summary flags and key
     * column instead of recomputing them. The linked rows are not carried over, so setRows is
     * needed again before computeWidth.
     */
    public ColumnMetadata(ColumnMetadata md)
    {
        int len = md.getColumnCount();

        columns = new ColumnInfo[len];

        for (int i = 0; i < len; i++)
        {
            columns[i] = new ColumnInfo(md, i + 1);
        }

        buildIndex();

        keyColumn = md.keyColumn;
        hasGroups = md.hasGroups;
        hasRangeStyles = md.hasRangeStyles;
        hasHeaders = md.hasHeaders;
        hasFixed = md.hasFixed;
        hasHeaderTags = md.hasHeaderTags;
    }

    /**
     * Builds the columns from SQLite metadata without calling computeHeaderInfo, so every summary
     * flag stays false and keyColumn stays null until setKeyColumn is called.
     */
    public ColumnMetadata(SqliteResultSetMetaData md)
    {
        int len = md.getColumnCount();
        columns = new ColumnInfo[len];

        for (int i = 0; i < len; i++)
        {
            columns[i] = new ColumnInfo(md, i + 1);
        }

        buildIndex();
    }

    /**
     * Builds columns from one string map per column, reading inlineStyles and inlineConstraints at
     * the same index, so both lists need at least as many entries as meta (null entries are
     * allowed). Adjacent columns with the same non-empty columnHeader are grouped, explicit
     * headers are attached by number, each header's columns are checked for gaps, and the summary
     * is computed last because the key column depends on header references.
     */
    public ColumnMetadata(ArrayList meta, ArrayList inlineStyles, ArrayList inlineConstraints, ArrayList headers) throws SQLException
    {
        ArrayList cols        = new ArrayList();
        // Positions are handed out as 1, 2, 3 in map order, whatever the maps contain.
        int       idx         = 1;

        for (int i = 0; i < meta.size(); i++)
        {
            HashMap m = (HashMap) meta.get(i);
            ArrayList s = (ArrayList) inlineStyles.get(i);
            ArrayList c = (ArrayList) inlineConstraints.get(i);

            // Numeric strings go through parseIntOrZero, which throws NumberFormatException on
            // non-numeric text. Extended info is built only when ExtendedColumnInfo.isHidden(m) is
            // true, and a non-null style list becomes a LegendEntry array.
            cols.add(new ColumnInfo((String) m.get("catalogName"),  // catalog
                                    idx++,                          // position
                                    (String) m.get("columnClassName"),
                                    parseIntOrZero((String)m.get("columnDisplaySize")), // displaysize
                                    trimOrNull((String)m.get("columnLabel")),
                                    (String)m.get("columnName"),    // columnname
                                    parseIntOrZero((String)m.get("columnType")),    // sqltype
                                    (String)m.get("columnTypeName"), // typename
                                    parseIntOrZero((String)m.get("precision")),    // precision
                                    parseIntOrZero((String)m.get("scale")),             // scale
                                    (String)m.get("schemaName"),    // schema
                                    (String)m.get("tableName"),     // table origin

                        parseBool((String)m.get("isAutoIncrement")),       // *_ autoincrement
                        parseBool((String)m.get("isCaseSensitive")),       // *_ case sensitive
                        parseBool((String)m.get("isCurrency")),            // *_ is currency
                        parseBool((String)m.get("isDefinitelyWritable")),  // *_ definitely writable
                        parseIntOrZero((String)m.get("isNullable")),           // *_ is nullable
                        parseBool((String)m.get("isReadOnly")),            // *_ readonly
                        parseBool((String)m.get("isSearchable")),          // *_ searchable
                        parseBool((String)m.get("isSigned")),              // *_ signed
                        parseBool((String)m.get("isWritable")),            // *_ writable

                        trimOrNull((String)m.get("tab_dest")),
                        (String)m.get("col_dest"),
                        (String)m.get("aux_dest"),
                        (String)m.get("qry_cond"),

                        parseBool((String)m.get("isTotal")),
                        parseBool((String)m.get("isPercent")),
                        parseBool((String)m.get("isHidden")),
                        parseIntOrZero((String)m.get("group")),
                        parseBool((String)m.get("isRootOfGroup")),
                        (String)m.get("bgcolor"),
                        (String)m.get("fgcolor"),
                        c,
                        (String)m.get("attr-format"),
                        parseIntOrZero((String)m.get("attr-case")),
                        parseIntOrZero((String)m.get("attr-always")),
                        trimOrNull((String)m.get("attr-default")),
                        (String)m.get("attr-icon"),
                        ExtendedColumnInfo.isHidden(m) ? new ExtendedColumnInfo(m) : null, // optional
                        (s != null ? ((LegendEntry[]) s.toArray(new LegendEntry[s.size()])) : null)
                    )
            );
        }

        // The index has to exist before the header passes, because the gap check below resolves
        // header column names through getColumnIndex.
        columns = (ColumnInfo[]) cols.toArray(new ColumnInfo[cols.size()]);
        buildIndex();
        // get header information
        String hdr = null;
        ResultSetHeaderInfo current = null;

        // Runs of adjacent equal headers share one ResultSetHeaderInfo, and only the first column
        // of a run stores the reference. Example: headers null, A, A, B give column 2 a new header
        // A that also lists column 3, then column 4 a new header B; an empty header between two A
        // columns would start a second A.
        for (int i = 0; i < meta.size(); i++)
        {
            HashMap m = (HashMap) meta.get(i);
            String h = (String)  m.get("columnHeader");
            if (h != null && h.length() > 0)
            {
                if (!h.equals(hdr))
                {
                    // The new header is numbered with the 1-based position of the first column of
                    // its run.
                    current = new ResultSetHeaderInfo(i + 1, h);
                    current.addColumn(columns[i].columnName);
                    columns[i].reference = current;
                }
                else
                {
                    // Reached only when the previous column had the same non-empty header, so
                    // current was set on that iteration.
                    current.addColumn(columns[i].columnName);
                }
            }
            else
            {
                // An empty or missing header ends the run, so a later identical header text starts
                // a fresh group.
                current = null;
            }

            hdr = h; // save the previous value
        }

        // Each explicit header is matched to the columns whose extended info names the same header
        // number; every match takes that header as its reference and is appended to the header's
        // column list.
        if (headers != null)
        {
            for (int i = 0; i < headers.size(); i++)
            {
                int from = ((ResultSetHeaderInfo) headers.get(i)).getNumber();
                for (int j = 0; j < columns.length; j++)
                {
                    if (columns[j].extended != null && columns[j].extended.getHeader() == from)
                    {
                        columns[j].reference     = (ResultSetHeaderInfo) headers.get(i);
                        columns[j].reference.addColumn(getColumnName(j + 1));
                    }
                }
            }

            // Each header receives the full header list only after the loop above has attached all
            // columns.
            for (int i = 0; i < headers.size(); i++)
            {
                ((ResultSetHeaderInfo) headers.get(i)).linkSeries(headers);
            }

            // referential integrity, check that all headers contain consecutive columns

            for (int i = 0; i < headers.size(); i++)
            {
                // Columns listed under one header must sit next to each other; a gap is tolerated
                // only at a column whose unique flag is set, and each such column raises sub so
                // that later gaps are measured as if it were absent. Example: positions 2, 3, 5
                // with column 5 not unique give a gap of 5 - 3 - 0 = 2 and throw; if column 5 is
                // unique, sub becomes 1 and prev stays 3.
                ArrayList list = ((ResultSetHeaderInfo) headers.get(i)).getColumns();
                int       prev = 0;
                int       sub  = 0;

                for (int j = 0; j < list.size(); j++)
                {
                    // A listed name that is not in this metadata makes getColumnIndex throw.
                    int ci = getColumnIndex((String) list.get(j)) ;
                    if (j > 0)
                    {
                        int igap = ci - prev - sub;
                        if (igap > 1)
                        {
                            if (!columns[ci - 1].unique)
                            {
                                throw new SQLException("Non consequtive visible column " + list.get(j) + " in header " + ((ResultSetHeaderInfo) headers.get(i)).getNumber());
                            }

                            if (columns[ci - 1].unique)
                            {
                                sub++;
                                continue;
                            }
                        }
                    }

                    prev = ci;
                }
            }
        }

        // Must run after the references are attached, because hasHeaders and the key column depend
        // on them.
        computeHeaderInfo();
    }

    /**
     * Minimal columns with only position, name and size; sizes needs at least names.length
     * entries, and no header summary is computed.
     */
    public ColumnMetadata(String[] names, int[] sizes)
    {
        columns = new ColumnInfo[names.length];

        for (int i = 0; i < names.length; i++)
        {
            columns[i] = new ColumnInfo(i + 1, names[i], sizes[i]);
        }

        buildIndex();
    }

    /**
     * Fails on an empty column array and on two names that are equal ignoring case. The error is
     * rethrown through sneakyThrow, so it reaches callers even from constructors and methods that
     * declare no throws clause.
     */
    private void buildIndex()
    {
        try
        {
            if (columns.length == 0) throw new SQLException("No columns defined in metadata");

            // Cleared first so that a rebuild after addColumn, or after its rollback, keeps no
            // stale entries.
            nameToIndex.clear();
            labelToIndex.clear();

            for (int i = 0; i < columns.length; i++)
            {
                String name = columns[i].columnName.toLowerCase();
                String label = columns[i].label != null ? columns[i].label.toLowerCase() : name;

                if (nameToIndex.containsKey(name))
                {
                    // The message lists every current name, including the duplicate.
                    throw new ExtendedSqlException("duplicate column name " + name + " in memory ResultSet, cols=" + Arrays.asList(getColumnNames()));
                }
                else
                {
                    nameToIndex.put(name, i + 1);
                    labelToIndex.put(label, i + 1);
                }
            }
        }
        catch (Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    /**
     * Derives the has* flags, resolves each extended column's range column name to a position and
     * picks the key column. hasFixed and hasRangeStyles can only be set by columns that have
     * extended info, and getColumnIndex throws when a range column name is unknown.
     */
    private void computeHeaderInfo() throws ExtendedSqlException
    {
        keyColumn          = null;
        hasGroups          = false;
        hasRangeStyles     = false;
        hasHeaders         = false;
        hasFixed           = false;
        hasHeaderTags      = false;

        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].position != 0)
            {
                hasGroups = true;
            }

            if (columns[i].extended != null)
            {
                if (columns[i].extended.getGroup() != 0)
                {
                    hasRangeStyles = true;
                }

                if (columns[i].indexed)
                {
                    hasFixed = true;
                }

                String rangeColumn = columns[i].extended.getRangeColumn();
                if (rangeColumn != null)
                {
                    int colNo = getColumnIndex(rangeColumn);

                    // Stores the resolved position so that resolveLink redirects this column to
                    // its range column.
                    columns[i].extended.setIndex(colNo);
                }
            }

            if (columns[i].reference != null)
            {
                hasHeaders = true;
                if (columns[i].reference.getRender() != null)
                {
                    hasHeaderTags = true;
                }
            }
        }

        // the key column is the column right before the first column with a header reference

        boolean found = false;

        // The search stops at the first column that has a header. Example: columns a, b, c with a
        // header only on c make b the key; a header on a itself leaves keyColumn null and only
        // logs a warning; with no header anywhere, the first column is the key.
        for (int i = 0; i < columns.length && keyColumn == null; i++)
        {
            if (columns[i].reference != null)
            {
                if (i > 0)
                {
                    keyColumn = columns[i - 1].columnName;
                }

                found = true;
            }
        }

        if (keyColumn == null)
        {
            if (found)
            {
                LogUtils2.logWarning(this, "__computeColumnHeaderInformation", "no key column found before headers, cols=" + Arrays.asList(getColumnNames()));
            }
            else
            {
                keyColumn = columns[0].columnName;
            }
        }
    }

    public static final void setDebug(boolean enabled)
    {
        debugEnabled = enabled;
    }

    /**
     * Null or whitespace-only text becomes null, anything else comes back trimmed, so " x " gives
     * "x".
     */
    protected static final String trimOrNull(String value)
    {
        return (value == null || value.trim().length() == 0) ? null : value.trim();
    }

    protected static final int parseIntOrZero(String value)
    {
        return parseIntOr(value, 0);
    }

    /**
     * Only null falls back to defaultValue; an empty or non-numeric string makes Integer.parseInt
     * throw NumberFormatException.
     */
    protected static final int parseIntOr(String value, int defaultValue)
    {
        return value != null ? Integer.parseInt(value) : defaultValue;
    }

    /**
     * Boolean.valueOf yields true only for "true" ignoring case, so null, an empty string or "yes"
     * all give false.
     */
    protected static final boolean parseBool(String value)
    {
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    /**
     * Maps java.sql.Types codes to their constant names; any other code is shown in brackets, so
     * 9999 gives "[9999]".
     */
    public static final String sqlTypeName(int type)
    {
        String name = null;

        switch (type)
        {
            case Types.ARRAY:         name = "ARRAY"; break;
            case Types.BIGINT:        name = "BIGINT"; break;
            case Types.BINARY:        name = "BINARY"; break;
            case Types.BIT:           name = "BIT"; break;
            case Types.BLOB:          name = "BLOB"; break;
            case Types.BOOLEAN:       name = "BOOLEAN"; break;
            case Types.CHAR:          name = "CHAR"; break;
            case Types.CLOB:          name = "CLOB"; break;
            case Types.DATE:          name = "DATE"; break;
            case Types.DECIMAL:       name = "DECIMAL"; break;
            case Types.DISTINCT:      name = "DISTINCT"; break;
            case Types.DOUBLE:        name = "DOUBLE"; break;
            case Types.FLOAT:         name = "FLOAT"; break;
            case Types.INTEGER:       name = "INTEGER"; break;
            case Types.JAVA_OBJECT:   name = "JAVA_OBJECT"; break;
            case Types.LONGNVARCHAR:  name = "LONGNVARCHAR"; break;
            case Types.LONGVARBINARY: name = "LONGVARBINARY"; break;
            case Types.LONGVARCHAR:   name = "LONGVARCHAR"; break;
            case Types.NCHAR:         name = "NCHAR"; break;
            case Types.NULL:          name = "NULL"; break;
            case Types.NUMERIC:       name = "NUMERIC"; break;
            case Types.NVARCHAR:      name = "NVARCHAR"; break;
            case Types.OTHER:         name = "OTHER"; break;
            case Types.REAL:          name = "REAL"; break;
            case Types.REF:           name = "REF"; break;
            case Types.SMALLINT:      name = "SMALLINT"; break;
            case Types.STRUCT:        name = "STRUCT"; break;
            case Types.TIME:          name = "TIME"; break;
            case Types.TIMESTAMP:     name = "TIMESTAMP"; break;
            case Types.TINYINT:       name = "TINYINT"; break;
            case Types.VARBINARY:     name = "VARBINARY"; break;
            case Types.VARCHAR:       name = "VARCHAR"; break;
            default:                  name = "[" + type + "]"; break;
        }

        return name;
    }

    /**
     * Appends a column at position columns.length + 1 and rebuilds the index. If the name
     * duplicates an existing one ignoring case, the previous array and index are restored before
     * the error is rethrown, so the object is left as it was. The header summary is not
     * recomputed.
     */
    public void addColumn(String columnName, int sqlType)
    {
        ColumnInfo[] copy = new ColumnInfo[columns.length + 1];

        System.arraycopy(columns, 0, copy, 0, columns.length);

        copy[columns.length] = new ColumnInfo(columns.length + 1, columnName, sqlType);

        ColumnInfo[] previous = columns;

        columns = copy;

        try
        {
            buildIndex();
        }
        catch (Throwable err)
        {
            columns = previous;
            buildIndex();
            throw sneakyThrow(err);
        }
    }

    /**
     * Describes every column as one row of a memory result set; the 19 values per row must stay in
     * the same order as the 19 names passed at the end. not_null is true only for columnNoNulls,
     * inview tells whether a header is attached, and head# is that header's number.
     */
    public DBMemoryResultSet toInfoTable()
    {
        ArrayList list = new ArrayList();

        for (int i = 1; i <= columns.length; i++)
        {
            list.add(new Object[] {
                                    getColumnName(i),
                                    new Integer(getColumnType(i)),
                                    sqlTypeName(getColumnType(i)),
                                    getColumnTypeName(i),
                                    new Integer(getColumnDisplaySize(i)),
                                    new Integer(getScale(i)),
                                    new Boolean(isAutoIncrement(i)),
                                    new Boolean(isNullable(i) == ResultSetMetaData.columnNoNulls),
                                    new Boolean(isReadOnly(i)),
                                    new Boolean(isWritable(i)),
                                    getAttrFormat(i),
                                    new Integer(getAttrAlways(i)),
                                    getAttrDefault(i),
                                    getTabDest(i),
                                    getColDest(i),
                                    getAuxDest(i),
                                    new Boolean(hasHeader(i)),
                                    new Integer(getHeaderSpan(i)),
                                    getHeaderText(i)
                                }
            );
        }

        return new DBMemoryResultSet(new String[] { "colname", "type", "sqltype", "typename", "size", "scale", "autoinc", "not_null", "readonly", "writable", "format", "always", "default", "tabdest", "coldest", "auxdest", "inview", "head#", "render" }, list);
    }

    /** Links this instance to a ResultSet, e.g. for computing the column with
    *  depending on the content
    */
    public void setRows(ExtendedResultSet rows)
    {
        // Held by reference; computeWidth moves its cursor and restores it with pushRow and
        // popRow.
        this.rows = rows;
    }

    /**
     * Marks as not writable every column whose table name differs from name, including columns
     * with no table name. It never makes a column writable again, and name must not be null.
     */
    public void enableTransactionsOnlyForTable(String name)
    {
        for (int i = 0; i < columns.length; i++)
        {
            if (!name.equals(columns[i].tableName))
            {
                columns[i].writable = false;
            }

            if (debugEnabled)
            {
                LogUtils2.logDebug(this, "enableTransactionsOnlyForTable[" + name + "]", columns[i].tableName + "." + columns[i].columnName + " = " + columns[i].writable);
            }
        }
    }

    /**
     * Resets the width of every column not pinned by setWidth, so the next computeWidth call
     * recalculates it from the rows.
     */
    public void clearAutoWidths()
    {
        for (int i = 0; i < columns.length; i++)
        {
            if (!columns[i].flagged) columns[i].sizeHint = -1;
        }
    }

    /**
     * Looks up by column name only, ignoring case, never by label; an unknown name throws rather
     * than returning a sentinel.
     */
    public int getColumnIndex(String name) throws ExtendedSqlException
    {
        name = name.toLowerCase();

        Integer index = (Integer) nameToIndex.get(name);

        if (index == null)
        {
            throw new ExtendedSqlException("no such column name '" + name + "' found in " + nameToIndex);
        }

        return index.intValue();
    }

    public boolean hasColumn(String name)
    {
        name = name.toLowerCase();

        return nameToIndex.containsKey(name);
    }

    public String[] getColumnNames()
    {
        String cols[] = new String[columns.length];

        for (int i = 0; i < cols.length; i++)
        {
            cols[i] = columns[i].columnName;
        }

        return cols;
    }

    public boolean hasGroups()
    {
        return hasGroups;
    }

    public boolean hasRangeStyles()
    {
        return hasRangeStyles;
    }

    public boolean hasHeaders()
    {
        return hasHeaders;
    }

    public boolean hasHeaderTags()
    {
        return hasHeaderTags;
    }

    public String getKeyColumn()
    {
        return keyColumn;
    }

    /**
     * Takes a 1-based position and stores that column's name; checkColumn rejects positions
     * outside 1 to the column count.
     */
    public void setKeyColumn(int column)
    {
        keyColumn = getColumnName(column);
    }

    @Override
    public final int getColumnCount()
    {
        return columns.length;
    }

    /**
     * Counts columns whose extended info has a nonzero group; hasSpan and the hasRangeStyles flag
     * use the same test.
     */
    public final int countSpans()
    {
        int count = 0;

        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].extended != null)
            {
                count += columns[i].extended.getGroup() != 0 ? 1 : 0;
            }
        }

        return count;
    }

    @Override
    public final String getCatalogName(int column)
    {
        checkColumn(column);

        return columns[column - 1].catalogName;
    }

    @Override
    public final String getColumnClassName(int column)
    {
        checkColumn(column);

        return columns[column - 1].className;
    }

    /**
     * Same four binary types as isBinaryType; getColumnKind builds on this one.
     */
    public final boolean isBinary(int column)
    {
        checkColumn(column);

        switch (columns[column - 1].sqlType)
        {
            case Types.BINARY:
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BLOB:
                return true;
            default:
                return false;
        }
    }

    public final boolean isNumeric(int column)
    {
        checkColumn(column);

        return isNumericType(columns[column - 1].sqlType);
    }

    /**
     * Static so a raw java.sql.Types code can be tested; BIT, BOOLEAN and the date types do not
     * count as numeric.
     */
    public final static boolean isNumericType(int type)
    {
        switch (type)
        {
            case Types.TINYINT :
            case Types.SMALLINT :
            case Types.INTEGER :
            case Types.BIGINT :
            case Types.NUMERIC :
            case Types.DECIMAL :
            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE : return true;
            default: return false;
        }
    }

    public final boolean hasLink(int column)
    {
        checkColumn(column);

        // True only when extended info exists and carries a render string; setLink creates the
        // extended info when needed.
        return (columns[column - 1].extended != null && columns[column - 1].extended.getGfxRender() != null);
    }

    public final String getLink(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? null : columns[column - 1].extended.getGfxRender();
    }

    public final void setLink(int column, String prefix)
    {
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setGfxRender(prefix);
    }

    @Override
    public final int getColumnDisplaySize(int column)
    {
        checkColumn(column);

        return columns[column - 1].displaySize;
    }

    public final int getDisplayWidth(int column)
    {
        checkColumn(column);

        return columns[column - 1].displaySize;
    }

    /**
     * Pins a width: the flag makes computeWidth return newSize as is and makes clearAutoWidths
     * skip this column.
     */
    public final void setWidth(int column, int newSize)
    {
        checkColumn(column);

        columns[column - 1].sizeHint = newSize;
        columns[column - 1].flagged  = true;
    }

    /**
     * Caches the width in sizeHint and recomputes only when no positive width is cached and
     * setWidth has not pinned one. Choice lists use their longest label, binary and object types
     * get 1, and numeric or text columns scan the linked rows, so setRows must have been called
     * first.
     */
    public final int computeWidth(int column) throws SQLException
    {
        checkColumn(column);

        if (columns[column - 1].sizeHint <= 0 && !columns[column - 1].flagged)
        {
            if (columns[column - 1].constraints != null)
            {
                ArrayList list = columns[column - 1].constraints;

                for (int i = 0; i < list.size(); i++)
                {
                    // The comparison starts from the old non-positive hint, so an empty choice
                    // list leaves 0 or -1 as the result.
                    if (((ChoiceItem) list.get(i)).getLabel().length() > columns[column - 1].sizeHint)
                    {
                        columns[column - 1].sizeHint = ((ChoiceItem) list.get(i)).getLabel().length();
                    }
                }
            }
            else
            {
                switch (getColumnType(column))
                {
                    case Types.BINARY:
                    case Types.VARBINARY:
                    case Types.LONGVARBINARY:
                    case Types.BLOB:
                            columns[column - 1].sizeHint = 1;
                            break;
                    case Types.BIGINT:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.TINYINT:
                            columns[column - 1].sizeHint = 1;

                            // get widest value of all cells

                            rows.pushRow();
                            // The cursor is saved before rewinding so that a caller's current row
                            // is kept; popRow below restores it.
                            rows.beforeFirst();

                            // When the result set reports isLoaded, only rows 1 to 100 are
                            // measured; otherwise every row that next() yields is measured. Rows
                            // reported by isCached are skipped.
                            while (rows.next() && (!rows.isLoaded() || rows.getRow() <= 100))
                            {
                                if (rows.isCached())
                                {
                                    continue;
                                }

                                // Cells are cast to Number, so an integer column holding other
                                // objects fails with ClassCastException.
                                Number n = (Number) rows.getCurrentRow()[column - 1];

                                if (n != null)
                                {
                                    // The width adds the sign, one separator per three digits, the
                                    // scale and the digits, and digits already includes a minus
                                    // sign. Example: -12345 with scale 0 gives 6 digits, 2 groups
                                    // and sign 1, so 9.
                                    long  value    = n.longValue();
                                    int   scale    = getScale(column);
                                    int   digits   = String.valueOf(value).length();
                                    int   groups   = String.valueOf((int) value).length() / 3;
                                    int   sign     = value < 0 ? 1 : 0;
                                    int   computed = sign + groups + scale + digits;

                                    if (computed > columns[column - 1].sizeHint)
                                    {
                                        columns[column - 1].sizeHint = computed;
                                    }
                                }
                            }

                            rows.popRow();
                            break;
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:

                            columns[column - 1].sizeHint = 1;

                            // get widest value of all cells

                            rows.pushRow();
                            rows.beforeFirst();

                            // Same scan limits and cached-row skipping as the integer case.
                            while (rows.next() && (!rows.isLoaded() || rows.getRow() <= 100))
                            {
                                if (rows.isCached())
                                {
                                    continue;
                                }

                                Number n = (Number) rows.getCurrentRow()[column - 1];

                                if (n != null)
                                {
                                    int    scale = getScale(column);
                                    long   value = n.longValue();
                                    int    integerLength;
                                    final  int fractionalSignAndPoint; // 0 or 1 for the decimal point

                                    // Example with scale 2 and the value 12.5: rounded is 12.5,
                                    // (12.5 - 12) * 10 gives 5 of length 1, so filledInScale is 1
                                    // and integerLength is 1 + 4 = 5; adding 1 group and 1 point
                                    // gives 7.
                                    if (scale == 0)
                                    {
                                        integerLength = String.valueOf(value).length();

                                        fractionalSignAndPoint = 0;
                                    }
                                    else
                                    {
                                        double d = Math.pow(10, scale);
                                        double rounded = Math.round(n.doubleValue() * d) / d;
                                        int filledInScale = scale - String.valueOf((int) ((rounded - value) * 10)).length();

                                        integerLength = filledInScale + String.valueOf(rounded).length();
                                        fractionalSignAndPoint = 1;
                                    }

                                    int integerSignAndPoint = value < 0 ? 1 : 0;
                                    int integerGroups = integerLength / 3;
                                    int computed = integerGroups + fractionalSignAndPoint + integerSignAndPoint + integerLength;   // sign + groups + left + point + right

                                    if (computed > columns[column - 1].sizeHint)
                                    {
                                        columns[column - 1].sizeHint = computed;
                                    }
                                }
                            }

                            rows.popRow();
                            break;
                    case Types.CHAR:
                    case Types.VARCHAR:
                    case Types.LONGVARCHAR:
                    case Types.CLOB:
                    default:
                            columns[column - 1].sizeHint = 1;

                            rows.pushRow();
                            rows.beforeFirst();

                            // Text and all other unlisted types, dates included, are measured by
                            // their string form; unlike the numeric scans, cached rows are not
                            // skipped here.
                            while (rows.next() && (!rows.isLoaded() || rows.getRow() <= 100))
                            {
                                String s = String.valueOf(rows.getCurrentRow()[column - 1]);

                                if (s != null)
                                {
                                    if (s.indexOf(':') != -1)
                                    {
                                        // For these link prefixes only the part from the colon on
                                        // is measured, so "href:abc" counts as ":abc", 4
                                        // characters.
                                        if (s.startsWith("callto:") || s.startsWith("smsto:") || s.startsWith("mailto:") || s.startsWith("href:"))
                                        {
                                            s = s.substring(s.indexOf(':'));
                                        }
                                    }

                                    if (s.length() > columns[column - 1].sizeHint)
                                    {
                                        columns[column - 1].sizeHint = s.length();
                                    }
                                }
                            }

                            rows.popRow();
                            break;
                   // These three types get width 1 without reading any rows.
                   case Types.JAVA_OBJECT:
                   case Types.STRUCT:
                   case Types.REF: columns[column - 1].sizeHint = 1; break;
                }
            }
       }

        return columns[column - 1].sizeHint;
    }

    /** Returns the label of the column, or its name when no label is set.
    */
    @Override
    public final String getColumnLabel(int column)
    {
        checkColumn(column);

        return columns[column - 1].label != null ? columns[column - 1].label : columns[column - 1].columnName;
    }

    public final void setLabel(int column, String label)
    {
        checkColumn(column);

        columns[column - 1].label = label;
    }

    /** Returns the database name of the column.
    */
    @Override
    public final String getColumnName(int column)
    {
        checkColumn(column);

        return columns[column - 1].columnName;
    }

    /** Returns the int JDBC type for the SQL type of the column.
     *
     * @param column the column number (base 1)
     * @return the JDBC type number
     */
    @Override
    public final int getColumnType(int column)
    {
        checkColumn(column);

        return columns[column - 1].sqlType;
    }

    /**
     * Replaces the type data in place. A null sqlName falls back to sqlTypeName, so Types.VARCHAR
     * gives "VARCHAR", and the geometry flag read by hasNativeType is derived again from the
     * resulting name.
     */
    public final void setTypeInfo(int column, int sqlType, String sqlName, int nullable, int displaySize, int scale)
    {
        checkColumn(column);

        columns[column - 1].sqlType     = sqlType;
        columns[column - 1].nullable    = nullable;
        columns[column - 1].displaySize = displaySize;
        columns[column - 1].scale       = scale;
        columns[column - 1].typeName    = (sqlName == null ? sqlTypeName(sqlType) : sqlName);
        columns[column - 1].geometry    = ColumnInfo.isGeometryType(columns[column - 1].typeName);
    }

    /** Returns the native SQL type name of the column.
     *
     * @param column the column number (base 1)
     * @return the native SQL type
     */
    @Override
    public final String getColumnTypeName(int column)
    {
        checkColumn(column);

        return columns[column - 1].typeName;
    }

    /** Returns the precision of the column.
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final int getPrecision(int column)
    {
        checkColumn(column);

        return columns[column - 1].precision;
    }

    /** Returns the scale (number of decimals) of the column. A number of
    *  decimals set in the extended information takes precedence unless it is -1.
    *
    *  @param column the column number (base 1)
    */
    @Override
    public final int getScale(int column)
    {
        checkColumn(column);

        // Example: a base scale of 2 with extended decimals 0 gives 0, while extended decimals of
        // -1 give 2.
        if (columns[column - 1].extended != null)
        {
            int decimals = columns[column - 1].extended.getNumDecimals();

            if (decimals == -1)
            {
                return columns[column - 1].scale;
            }

            return decimals;
        }

        return columns[column - 1].scale;
    }

    /**
     * Writes to the extended decimals when extended info exists, which then overrides the base
     * scale in getScale; otherwise the base scale changes.
     */
    public final void setScale(int column, int scale)
    {
        checkColumn(column);

        if (columns[column - 1].extended != null)
        {
            columns[column - 1].extended.setNumDecimals(scale);
        }
        else
        {
            columns[column - 1].scale = scale;
        }
    }

    /** Returns the database name of the schema for the column.
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final String getSchemaName(int column)
    {
        checkColumn(column);

        return columns[column - 1].schemaName;
    }

    /** Returns the database name of the table origin for the column.
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final String getTableName(int column)
    {
        checkColumn(column);

        return columns[column - 1].tableName;
    }

    public final void setTableName(int column, String tableName)
    {
        checkColumn(column);

        columns[column - 1].tableName = tableName;
    }

    /** Returns if the column contents is autoincremented by the database
    *   when a record is inserted.
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final boolean isAutoIncrement(int column)
    {
        checkColumn(column);

        return columns[column - 1].autoIncrement;
    }

    /** Returns if the column content is case sensitive.
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final boolean isCaseSensitive(int column)
    {
        checkColumn(column);

        return columns[column - 1].caseSensitive;
    }

    /** If the columns represent money
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final boolean isCurrency(int column)
    {
        checkColumn(column);

        return columns[column - 1].currency;
    }

    /** If a write on the column will definitely succeed
    *
    *   @param column the column number (base 1)
    */
    @Override
    public final boolean isDefinitelyWritable(int column)
    {
        checkColumn(column);

        return columns[column - 1].definitelyWritable;
    }

    /** Returns the nullable status of a column (the meaning is the
     * same as ResultSetMetaData.isNullable).
     *
     * @param column the column number (base 1)
     * @return the nullable status, {@link ResultSetMetaData}
     */
    @Override
    public final int isNullable(int column)
    {
        checkColumn(column);

        return columns[column - 1].nullable;
    }

    /** @param column the column number (base 1)
     * @return true if readonly, false it not readonly
     */
    @Override
    public final boolean isReadOnly(int column)
    {
        checkColumn(column);

        return columns[column - 1].readOnly;
    }

    /** @param column the column number (base 1)
     * @return true if the column may be used in a WHERE clause
     */
    @Override
    public final boolean isSearchable(int column)
    {
        checkColumn(column);

        return columns[column - 1].searchable;
    }

    /** @param column the column number (base 1)
     * @return true if the column contains signed numerical values
     */
    @Override
    public final boolean isSigned(int column)
    {
        checkColumn(column);

        return columns[column - 1].signed;
    }

    /** @param column the column number (base 1)
     * @return the writability of the column
     */
    @Override
    public final boolean isWritable(int column)
    {
        checkColumn(column);

        return columns[column - 1].writable;
    }

    /**
     * Returns the geometry flag derived from the type name; shouldHideHeader uses it to keep
     * list-style headers of such columns.
     */
    public final boolean hasNativeType(int column)
    {
        checkColumn(column);

        return columns[column - 1].geometry;
    }

    /** @param column the column number (base 1)
     * @return true if the column has the BOOLEAN type
     */
    public boolean isBooleanType(int column)
    {
        checkColumn(column);

        switch (columns[column - 1].sqlType)
        {
            case Types.BOOLEAN: return true;
        }

        return false;
    }

    public boolean isBinaryType(int column)
    {
        checkColumn(column);

        switch (columns[column - 1].sqlType)
        {
            case Types.BLOB:
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY: return true;
        }

        return false;
    }

    public boolean isDateType(int column)
    {
        checkColumn(column);

        switch (columns[column - 1].sqlType)
        {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP: return true;
        }

        return false;
    }

    /** Sets the caption of the column; a blank value clears it.
     */
    public void setCaption(int column, String value)
    {
        checkColumn(column);

        columns[column - 1].alias = (value != null && value.trim().length() == 0) ? null : value;
    }

    /** @see #setCaption
    */
    public String getCaption(int column)
    {
        checkColumn(column);

        return columns[column - 1].alias;
    }

    public final boolean isHidden(int column)
    {
        checkColumn(column);

        return columns[column - 1].hidden;
    }

    /**
     * Reads the foreignKey field of the column entry.
     */
    public final boolean isTotal(int column)
    {
        checkColumn(column);

        return columns[column - 1].foreignKey;
    }

    /**
     * Reads the foreignTable field; hasBackground tests this value for null across all columns.
     */
    public String getBackground(int column)
    {
        checkColumn(column);

        return columns[column - 1].foreignTable;
    }

    /**
     * Reads the foreignColumn field of the column entry.
     */
    public String getForeground(int column)
    {
        checkColumn(column);

        return columns[column - 1].foreignColumn;
    }

    /**
     * An accessor object is created only when the column's remarks, the value getTabDest returns,
     * is set; otherwise null is returned.
     */
    public Described getColumnRef(int column)
    {
        checkColumn(column);

        return columns[column - 1].remarks != null ? new ColumnMetaAccessor(this, column) : null;
    }

    public String getTabDest(int column)
    {
        checkColumn(column);

        return columns[column - 1].remarks;
    }

    public String getColDest(int column)
    {
        checkColumn(column);

        return columns[column - 1].defaultValue;
    }

    public String getAuxDest(int column)
    {
        checkColumn(column);

        return columns[column - 1].extra;
    }

    public String getQueryCond(int column)
    {
        checkColumn(column);

        return columns[column - 1].comment;
    }

    /**
     * Returns the constraints list held by the column itself, which computeWidth also reads for
     * choice-label widths.
     */
    public ArrayList getGroupList(int column)
    {
        checkColumn(column);

        return columns[column - 1].constraints;
    }

    public String getAttrFormat(int column)
    {
        checkColumn(column);

        return columns[column - 1].collation;
    }

    public int getAttrCase(int column)
    {
        checkColumn(column);

        return columns[column -1].updateRule;
    }

    public int getAttrAlways(int column)
    {
        checkColumn(column);

        return columns[column -1].deleteRule;
    }

    public String getAttrDefault(int column)
    {
        checkColumn(column);

        return columns[column -1].sqlDefinition;
    }

    public byte[] getRawBytes(int column)
    {
        checkColumn(column);

        return columns[column -1].data;
    }

    public final ExtendedColumnInfo getExtras(int column)
    {
        checkColumn(column);

        return columns[column - 1].extended;
    }

    /**
     * Creates extended info when missing. A nonzero group makes hasSpan true at once, but the
     * hasRangeStyles flag only changes on the next computeHeaderInfo.
     */
    public final void setGroup(int column, int group)
    {
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setGroup(group);
    }

    public final int getSpanCount(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? 0 : columns[column -1].extended.getGroup();
    }

    public final int getSpanOffset(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? 0 : columns[column -1].extended.getUpIs();
    }

    /**
     * Creates extended info when missing and stores the start in its upIs value, which
     * getSpanOffset reads back.
     */
    public void setSpan(int column, int start)
    {
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setUpIs(start);
    }

    public boolean hasSpan(int column)
    {
        checkColumn(column);

        return columns[column - 1].extended != null && columns[column - 1].extended.getGroup() != 0;
    }

    /**
     * The same unique field lets a column break the consecutive-column rule in the string-map
     * constructor.
     */
    public boolean isFlagged(int column)
    {
        checkColumn(column);

        return columns[column - 1].unique;
    }

    public void setFlagged(int column, boolean flagged)
    {
        checkColumn(column);

        columns[column - 1].unique = flagged;
    }

    /**
     * Sets the indexed flag that hasFixed(int) reads; the hasFixed summary field is not refreshed
     * here.
     */
    public void markFixed(int column)
    {
        checkColumn(column);

        columns[column - 1].indexed = true;
    }

    public String getExtraText(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? null : columns[column - 1].extended.getUnits();
    }

    public String getExtraTextB(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? null : columns[column - 1].extended.getLinkCode();
    }

    /**
     * Writes the link code, which getExtraTextB reads back; getExtraText reads the units instead.
     */
    public void setExtraText(int column, String text)
    {
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setLinkCode(text);
    }

    public String getExtraTextC(int column)
    {
        checkColumn(column);

        return (columns[column - 1].extended == null) ? null : columns[column - 1].extended.getLinkCondition();
    }

    public void setExtraTextC(int column, String text)
    {
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setLinkCondition(text);
    }

    /**
     * Redirects to the position stored in extended info, set by computeHeaderInfo from a range
     * column or by resetForeignIndex; a stored 0 or no extended info keeps the column itself.
     */
    public int resolveLink(int column)
    {
        checkColumn(column);

        if (columns[column - 1].extended != null)
        {
            int index = columns[column - 1].extended.getIndex();

            if (index != 0) column = index;
        }

        return column;
    }

    public boolean hasRangeStyle(int column)
    {
        checkColumn(column);

        // Tests the legend array, unlike the hasRangeStyles flag, which comes from group values.
        return columns[column - 1].children != null;
    }

    public LegendEntry[] getRangeStyles(int column)
    {
        checkColumn(column);

        return columns[column - 1].children;
    }

    /**
     *
     * @param column
     * @return The LegendEntry used to determine style based on value; null if none
     */
    public LegendEntry getRangeStyleMatching(int column, double value)
    {
        // Ranges are half-open and scanned in array order, so the first entry with min <= value <
        // max wins. Example: with [0,10) and [10,20), the value 10 matches the second; a value at
        // or above every max returns null.
        checkColumn(column);

        if (columns[column - 1].children != null)
        {
            LegendEntry[] entries = columns[column - 1].children;

            for (int i = 0; i < entries.length; i++)
            {
                if (value >= entries[i].getMin() && value < entries[i].getMax())
                {
                    if (debugEnabled)
                    {
                        LogUtils2.logDebug(this, "getRangeStyleMatching", "column " + columns[column - 1].columnName + " match value " + value + " with style " + entries[i]);
                    }

                    return entries[i];
                }
            }

            if (debugEnabled)
            {
                LogUtils2.logDebug(this, "getRangeStyleMatching", "column " + columns[column - 1].columnName + " has no match for value " + value);
            }
        }

        return null;
    }

    /**
     * Returns false as soon as a header spans more than one column, and true only when at least
     * one header exists and all are single-column.
     */
    public boolean hasOnlySingleHeaders()
    {
        boolean hasHeaders = false;

        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].reference != null)
            {
                if (columns[i].reference.getColumnCount() > 1)
                {
                    return false;
                }

                hasHeaders = true;
            }
        }

        return hasHeaders;
    }

    public ResultSetHeaderInfo getHeader(int column)
    {
        checkColumn(column);

        return columns[column - 1].reference;
    }

    /**
     * Returns the header's number, not a column count; 0 when the column has no header.
     */
    public int getHeaderSpan(int column)
    {
        checkColumn(column);

        return (columns[column - 1].reference != null) ? columns[column - 1].reference.getNumber() : 0;
    }

    /**
     * With a header, returns that header's column count; without one, counts the run of
     * header-less columns around this one, itself included. Example: five columns with headers
     * only on 1 and 5 give 3 for column 3, counting columns 2 to 4.
     */
    public int getHeaderStart(int column)
    {
        checkColumn(column);

        if (columns[column - 1].reference != null)
        {
            return columns[column - 1].reference.getColumnCount();
        }
        else
        {
            int count = 1;

            for (int i = column; --i > 0 && columns[i - 1].reference == null; count++);
            for (int l = columns.length; ++column <= l && columns[column - 1].reference == null; count++);

            return count;
        }
    }

    public boolean hasIconUrl(int column)
    {
        checkColumn(column);

        return columns[column - 1].reference != null && columns[column - 1].reference.getIconUrl() != null;
    }

    /**
     * The header's icon URL is evaluated as an expression against rs; any nonzero result counts as
     * disabled, while a parse or evaluation error is logged and treated as enabled.
     */
    public boolean isHeaderDisabled(int column, ResultSet rs)
    {
        checkColumn(column);

        boolean state = false;

        if (columns[column - 1].reference != null)
        {
            String expression = columns[column - 1].reference.getIconUrl();

            if (expression != null)
            {

                try
                {
                    double doubleValue = ExpressionParser.parseTemplate(rs, expression).evaluate();

                    if (debugEnabled)
                    {
                        LogUtils2.logDebug(this, "isHeaderDisabled", "Column " + column + " expression '" + expression + "' = " + doubleValue);
                    }

                    if (doubleValue != 0) state = true;
                }
                catch (Exception err)
                {
                    LogUtils2.log("E", this, "isHeaderDisabled", "Column " + column + " Expression '" + expression + "'", err);
                }
            }
        }

        return state;
    }

    /**
     * Replaces any existing header with a new single-column one. hasHeaderTags is set directly,
     * but hasHeaders and keyColumn are not recomputed.
     */
    public void addHeader(ExtendedResultSet rs, int column, int iconPosition)
    {
        checkColumn(column);

        columns[column - 1].reference = new ResultSetHeaderInfo();
        columns[column - 1].reference.addColumn(getColumnName(column));
        columns[column - 1].reference.setIconPosition(iconPosition);

        hasHeaderTags = true;
    }

    public boolean hasHeaderText(int column)
    {
        return getHeaderText(column) != null;
    }

    public String getHeaderText(int column)
    {
        checkColumn(column);

        return (columns[column - 1].reference != null) ? columns[column - 1].reference.getRender() : null;
    }

    public boolean hasHeader(int column)
    {
        checkColumn(column);

        return columns[column - 1].reference != null;
    }

    public boolean isHeaderVisible(int column)
    {
        checkColumn(column);

        // Delegates to the header's isFirstColumn check with this column's name; a column without
        // a header gives false.
        return columns[column - 1].reference != null ? columns[column - 1].reference.isFirstColumn(getColumnName(column)) : false;
    }

    public boolean shouldHideHeader(int column, boolean isMobile)
    {
        checkColumn(column);

        // For a column with a header, a list-style header on a non-geometry column is always
        // hidden; otherwise the result follows isFirstColumn. A column without a header gives
        // false.
        return columns[column - 1].reference != null
            ? (!hasNativeType(column) && isListHeader(column, isMobile)) ? true : columns[column - 1].reference.isFirstColumn(getColumnName(column))
            : false;
    }

    public boolean isListHeader(int column, boolean isMobile)
    {
        // Skips checkColumn, so a bad position surfaces as ArrayIndexOutOfBoundsException. True
        // only when not mobile and the render value is datalist or databars, ignoring case.
        if (columns[column - 1].reference != null)
        {
            String header = columns[column - 1].reference.getRender();

            if (!isMobile && ("datalist".equalsIgnoreCase(header) || "databars".equalsIgnoreCase(header)))
            {
                return true;
            }
        }

        return false;
    }

    private void checkColumn(int column)
    {
        try
        {
            // Valid positions run from 1 to the column count; the SQLException is rethrown through
            // sneakyThrow because the getters here declare no throws clause.
            if (column <= 0 || column > columns.length) throw new SQLException("bad column index " + column + ", metadata contains only columns "
                                                                             + "from 1 to " + columns.length + " columns " + Arrays.asList(getColumnNames()));
        }
        catch (Throwable err)
        {
            throw sneakyThrow(err);
        }
    }

    // JDBC 4.0 methods

    @Override
    public boolean isWrapperFor(Class iface) { return false; }
    /**
     * Wrapping is not supported: isWrapperFor answers false for every interface and unwrap returns
     * null.
     */
    @Override
    public Object unwrap(Class iface) { return null; }

    // rethrows a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the original throwable escapes
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(err) to end a code path.
        throw (T) thrown;
    }

    /**
     * Applies a local table's column definition (type, size, nullability and label) to a column.
     */
    public void setColumnInfo(int column, talverix.android.jdbc.sqlite.ColumnInfo info)
    {
        // The range check runs before the null test, so a bad position throws even when info is
        // null. A nonzero notNull maps to columnNoNulls, otherwise to columnNullable, and a null
        // label keeps the current one.
        checkColumn(column);

        if (info == null) return;

        setTypeInfo(column, info.type, info.typeName, info.notNull != 0 ? columnNoNulls : columnNullable, info.size, info.scale);

        if (info.label != null) setLabel(column, info.label);
    }

    public void setHidden(int column, boolean hidden)
    {
        checkColumn(column);

        columns[column - 1].hidden = hidden;
    }

    /**
     * WRAP_CONTENT (-2) for a column marked fixed, else 0.
     */
    public int hasFixed(int column)
    {
        checkColumn(column);

        return columns[column - 1].indexed ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    }

    /**
     * True when the column's header carries the expression that isHeaderDisabled evaluates.
     */
    public boolean hasHideRule(int column)
    {
        checkColumn(column);

        return columns[column - 1].reference != null && columns[column - 1].reference.getIconUrl() != null;
    }

    /**
     * 1 for a binary (image) column, shown without a header cell; 0 otherwise.
     */
    public int getColumnKind(int column)
    {
        return isBinary(column) ? 1 : 0;
    }

    /**
     * True when any column has a background color.
     */
    public boolean hasBackground()
    {
        // Checks the columns in order and stops at the first non-null background.
        for (int i = 1; i <= columns.length; i++)
        {
            if (getBackground(i) != null) return true;
        }
        return false;
    }

    public boolean isLabelHidden(int column)
    {
        // Reads the same hidden flag as isHidden.
        return isHidden(column);
    }

    /**
     * True when every column's label is hidden.
     */
    public boolean isLabelsHidden()
    {
        for (int i = 1; i <= columns.length; i++)
        {
            if (!isHidden(i)) return false;
        }
        // The length check makes an empty array give false even though the loop above finds no
        // visible column.
        return columns.length > 0;
    }

    /**
     * Sets the column that resolveLink returns for a column.
     */
    public void resetForeignIndex(int column, int index)
    {
        // Creates extended info when missing; the stored index is what resolveLink returns
        // afterwards.
        checkColumn(column);

        if (columns[column - 1].extended == null) columns[column - 1].extended = new ExtendedColumnInfo();

        columns[column - 1].extended.setIndex(index);
    }

    public DBMemoryResultSet toResultSet()
    {
        // Returns the same per-column table as toInfoTable.
        return toInfoTable();
    }
}
