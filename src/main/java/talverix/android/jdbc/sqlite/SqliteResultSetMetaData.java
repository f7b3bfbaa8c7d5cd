/*
 * Builds JDBC result-set metadata for a SQLite query from two sources: the value types in the
 * query cursor's first row, and optionally a cursor of declared column descriptions for the table.
 * The constructor fills parallel per-column arrays, first guessing types from the data. It then
 * overwrites type, size, scale, not-null flag and default for each described column whose name
 * appears in the query. The static parse helpers turn a declared type string such as decimal(10,2)
 * into a java.sql.Types code, a display size and a scale. The ResultSetMetaData getters read the
 * arrays with JDBC's one-based column numbers.
 */
package talverix.android.jdbc.sqlite;

import android.database.Cursor;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;

import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

public class SqliteResultSetMetaData implements ResultSetMetaData {

    /**
     * Shared by every instance; setDebug switches it, and while it is on the constructor logs how
     * it built the metadata.
     */
    private static boolean debugEnabled = false;

    protected String tableName;
    /**
     * Every array has the cursor's column count. For a column no description reached, notNull
     * stays false and defaultValues stays null.
     */
    protected String []columnNames;
    protected int []columnTypes;
    protected int []displaySizes;
    protected int [] scales;
    protected boolean [] notNull;
    protected String [] defaultValues;

    /**
     * Keys are lower-case base type names without a size suffix; parseSqlType trims and
     * lower-cases the declared type before the lookup, so VARCHAR(40) finds varchar.
     */
    static HashMap<String,Integer> sqlTypes = new HashMap<String,Integer>();

    static {
        sqlTypes.put("bit", Types.BIT);
        sqlTypes.put("boolean", Types.BOOLEAN);
        sqlTypes.put("tinyint", Types.TINYINT);
        sqlTypes.put("smallint", Types.SMALLINT);
        sqlTypes.put("integer", Types.INTEGER);
        sqlTypes.put("long", Types.BIGINT);
        sqlTypes.put("real", Types.REAL);
        sqlTypes.put("float", Types.FLOAT);
        sqlTypes.put("double", Types.DOUBLE);
        sqlTypes.put("numeric", Types.NUMERIC);
        sqlTypes.put("decimal", Types.DECIMAL);
        sqlTypes.put("real", Types.REAL);
        sqlTypes.put("date", Types.DATE);
        sqlTypes.put("time", Types.TIME);
        sqlTypes.put("timestamp", Types.TIMESTAMP);
        sqlTypes.put("datetime", Types.TIMESTAMP);
        sqlTypes.put("blob", Types.BLOB);
        sqlTypes.put("clob", Types.CLOB);
        sqlTypes.put("varchar", Types.VARCHAR);
        sqlTypes.put("lvarchar", Types.LONGVARCHAR);
        sqlTypes.put("longvarchar", Types.LONGVARCHAR);
        sqlTypes.put("char", Types.CHAR);
    }


    public SqliteResultSetMetaData(Cursor rs, String tabname, Cursor describeCursor) {
        this.tableName = tabname;
        this.columnNames = new String[rs.getColumnCount()];
        this.columnTypes = new int[rs.getColumnCount()];
        this.scales = new int[rs.getColumnCount()];
        this.displaySizes = new int[rs.getColumnCount()];
        this.notNull = new boolean[rs.getColumnCount()];
        this.defaultValues = new String[rs.getColumnCount()];
        HashMap<String, Integer> lookupMap = new HashMap<String,Integer>();

        // With a first row, each column's type is guessed from its stored value: integers become
        // BIGINT with size 12, floats become FLOAT with size 12 and scale 4, blobs become BLOB
        // with size 10, and strings, nulls and anything else become CHAR with size 20.
        if (rs.moveToFirst()) {
            for (int i = 0; i < columnNames.length; i++) {
                columnNames[i] = rs.getColumnName(i);
                lookupMap.put(columnNames[i], i);

                int type = rs.getType(i);
                if (type == Cursor.FIELD_TYPE_STRING) {
                    this.columnTypes[i] = Types.CHAR;
                    this.displaySizes[i] = 20;
                }
                if (type == Cursor.FIELD_TYPE_INTEGER) {
                    this.columnTypes[i] = Types.BIGINT;
                    this.displaySizes[i] = 12;
                }
                else if (type == Cursor.FIELD_TYPE_FLOAT) {
                    this.columnTypes[i] = Types.FLOAT;
                    this.scales[i] = 4;
                    this.displaySizes[i] = 12;
                }
                else if (rs.isNull(i) || type == Cursor.FIELD_TYPE_NULL) {
                    this.columnTypes[i] = Types.CHAR;
                    this.displaySizes[i] = 20;
                }
                else if (type == Cursor.FIELD_TYPE_BLOB) {
                    this.columnTypes[i] = Types.BLOB;
                    this.displaySizes[i] = 10;
                }
                else {
                    this.columnTypes[i] = Types.CHAR;
                    this.displaySizes[i] = 20;
                }
            }
            // Steps back before the first row, so the caller's first moveToNext lands on row one
            // again.
            rs.moveToPrevious();
        }
        else {
            // An empty result gives no values to inspect, so every column starts as CHAR with
            // display size 0.
            if (debugEnabled) {
                LogUtils2.logDebug(this, "init", "No data found for cursor on table "+tabname+" initializing column metadata to char: columns= "+rs.getColumnCount());
            }
            for (int i = 0; i< columnNames.length; i++) {
                columnNames[i] = rs.getColumnName(i);
                this.columnTypes[i] = Types.CHAR;
                lookupMap.put(columnNames[i], i);
            }
        }
        // The description cursor is read to its end and closed here whatever happens, so the
        // caller must not reuse it. Rows whose name matches no query column are skipped.
        if (describeCursor != null) {
            try {
            while (describeCursor.moveToNext()) {
                String colName = describeCursor.getString(describeCursor.getColumnIndexOrThrow("name"));
                String type = describeCursor.getString(describeCursor.getColumnIndexOrThrow("type"));
                // notnull is read as an integer, and any non-zero value marks the column as not
                // nullable.
                boolean notNull = describeCursor.getInt(describeCursor.getColumnIndexOrThrow("notnull")) != 0;
                String defaultValue = describeCursor.getString(describeCursor.getColumnIndexOrThrow("dflt_value"));

                if (!lookupMap.containsKey(colName)) {
                    if (debugEnabled) {
                        LogUtils2.logDebug(this,"init","described: "+tabname+"."+colName+" not found in cursor");
                    }
                    continue;
                }
                int colIdx = lookupMap.get(colName);
                // The declared type overrides the guess from the data: a column declared
                // decimal(10,2) ends with type DECIMAL, display size 10 and scale 2.
                this.columnTypes[colIdx] = parseSqlType(type);
                this.notNull[colIdx] = notNull;
                this.defaultValues[colIdx] = defaultValue;
                this.displaySizes[colIdx] = parseDisplaySize(type);
                this.scales[colIdx] = parseScale(type);
            }
            } finally {
            describeCursor.close();
            }
        }
        if (debugEnabled) {
            LogUtils2.logResultSet(this, "init", "tabname=" + tabname + " describe-cursor=" + describeCursor, buildColumnTable());
        }
    }

    /**
     * Renders the metadata as a ten-column in-memory table with one row per column, read through
     * the public getters with one-based indexes; only the debug log in the constructor calls it.
     */
    private DBMemoryResultSet buildColumnTable() {
        ArrayList<Object[]> rows = new ArrayList<Object[]>();
        for (int i = 1;  i <= columnNames.length; i++) {
            rows.add(new Object[]{
                    this.getColumnName(i),
                    this.getColumnType(i),
                    this.getColumnTypeName(i),
                    this.getColumnDisplaySize(i),
                    this.getScale(i),
                    this.isAutoIncrement(i),
                    (this.isNullable(i) == ResultSetMetaData.columnNullable ? false : true),
                    this.isReadOnly(i),
                    this.isWritable(i),
                    this.getColumnDefault(i)
            });
        }
        return new DBMemoryResultSet(new String[]{"colname", "type","typename", "size", "scale", "autoinc", "not_null",
                "readonly", "writable", "default"}, rows);
    }

    public static void setDebug(boolean onOff) {
        debugEnabled = onOff;
    }

    /**
     * Drops everything from the first parenthesis on, lower-cases the rest and looks it up in
     * sqlTypes. A name missing from the map, such as text, prints a warning to standard error and
     * yields CHAR.
     */
    private static int parseSqlType(String type) {
        int sqlType = Types.CHAR;
        int pos = type.indexOf('(');
        if (pos != -1) {
            type = type.substring(0,pos);
        }
        type = type.toLowerCase();
        Integer value = sqlTypes.get(type);
        if (value != null) {
            sqlType = value.intValue();
        }
        else {
            System.err.println("*** WARNING: UNKNOWN SQLTYPE "+type+" returning CHAR");
        }
        return sqlType;
    }

    /**
     * With a parenthesised part, the number before the comma or the closing parenthesis is the
     * size: varchar(40) gives 40 and decimal(10,2) gives 10. A non-numeric value there makes
     * Integer.parseInt throw.
     */
    private static int parseDisplaySize(String type) {
        int size = 0;
        int leftPar = type.indexOf("(");
        int rightPar = type.indexOf(")");
        // When neither parenthesis is present, both indexes are -1, so this test fails and the
        // per-type default below is used.
        if (rightPar > leftPar) {
            int comma = type.indexOf(",");
            if (comma == -1) {
                comma = rightPar;
            }
            size = Integer.parseInt(type.substring(leftPar+1,comma));
        }
        else {
            int sqlType = SqliteResultSetMetaData.parseSqlType(type);
            switch (sqlType) {
                case Types.DATE:
                    // The date sizes are the lengths of the pattern strings, 10 for dates and 19
                    // for timestamps. Types not listed, including CHAR and VARCHAR without a
                    // length, get 255.
                    size = "dd-mm-yyyy".length();
                    break;
                case Types.TIMESTAMP:
                    size = "dd-mm-yyyy HH:mm:ss".length();
                    break;
                case Types.BIGINT:
                    size = 12;
                    break;
                case Types.INTEGER:
                    size = 11;
                    break;
                case Types.SMALLINT:
                    size = 6;
                    break;
                case Types.FLOAT:
                    size = 14;
                    break;
                case Types.DOUBLE:
                    size = 16;
                    break;
                default:
                    size = 255;
            }

        }
        return size;
    }

    /**
     * Reads the number between the comma and the closing parenthesis, so decimal(10,2) gives 2; a
     * type with no comma, such as varchar(40), or with no parentheses gives 0.
     */
    private static int parseScale(String type) {
        int scale = 0;
        int leftPar = type.indexOf("(");
        int rightPar = type.indexOf(")");
        if (rightPar > leftPar) {
            int comma = type.indexOf(",");
            if (comma == -1) {
                return scale;
            }
            scale = Integer.parseInt(type.substring(comma+1,rightPar));
        }
        return scale;
    }

    @Override
    public final int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public final String getCatalogName(int i) {
        return null;
    }

    @Override
    public final String getColumnClassName(int i) {

        return null;
    }

    @Override
    public final int getColumnDisplaySize(int i) {
        return displaySizes[i-1];
    }

    @Override
    public final String getColumnName(int i) {
        return columnNames[i-1];
    }

    @Override
    public final String getColumnLabel(int i) {
        return null;
    }

    @Override
    public final int getColumnType(int i) {
        return columnTypes[i-1];
    }

    @Override
    public final String getColumnTypeName(int i) {
        // The name is derived from the stored type code, not from the declared type string, so
        // decimal(10,2) reports whatever name ColumnMetadata gives DECIMAL.
        return ColumnMetadata.sqlTypeName(columnTypes[i-1]);
    }

    @Override
    public final int getPrecision(int i) {
        return 0;
    }

    @Override
    public final int getScale(int i) {
        return scales[i-1];
    }

    @Override
    public final String getSchemaName(int i) {
        return null;
    }

    @Override
    public final String getTableName(int i) {
        return this.tableName;
    }

    @Override
    public final boolean isAutoIncrement(int i) {
        // Only a column named exactly rowid counts as auto-increment.
        return columnNames[i-1].equals("rowid");
    }

    @Override
    public final boolean isCaseSensitive(int i) {
        return false;
    }

    @Override
    public final boolean isCurrency(int i) {
        return false;
    }

    @Override
    public final boolean isDefinitelyWritable(int i) {
        return true;
    }

    @Override
    public final int isNullable(int i) {
        // Without a description the flag is false, so such columns report columnNullable.
        return notNull[i-1]?ResultSetMetaData.columnNoNulls:ResultSetMetaData.columnNullable;
    }

    @Override
    public final boolean isReadOnly(int i) {
        return false;
    }

    @Override
    public final boolean isSearchable(int i) {
        return true;
    }

    @Override
    public final boolean isSigned(int i) {
        return false;
    }

    @Override
    public final boolean isWritable(int i) {
        // Metadata built without a table name reports every column as not writable.
        return this.tableName != null;
    }

    public final String getColumnDefault(int idx) {
        // Null unless the description supplied a default for this column.
        return this.defaultValues[idx-1];
    }

    @Override
    public boolean isWrapperFor(Class iface) {
        return false;
    }

    @Override
    public Object unwrap(Class iface) {
        return null;
    }
}
