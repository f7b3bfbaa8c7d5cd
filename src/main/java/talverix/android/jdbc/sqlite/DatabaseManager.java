/*
 * Keeps two lazily created singletons, one for the core file and one for the current user's file.
 * Each opens its database in the constructor and runs the schema steps. Every other method reaches
 * the database through getDatabase, which reopens it after close, so an instance stays usable
 * across close and reopenUserDatabase. Each instance also caches compiled statements by SQL text;
 * the cache is cleared whenever the database is closed or deleted. The user instance is always
 * created after the core one, which supplies the application context and the connection settings
 * that name the user file.
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import talverix.android.activity.connections.ConnectionInfo;
import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.soap.parsers.objects.ForeignKeyInfo;

import java.io.File;
import java.security.MessageDigest;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Opens and holds the two local databases: the core database (core_* tables, shared by every
 * connection) and the user database of the current connection (wic_* and synchronized tables),
 * whose file is coreDbName + ".db." + ConnectionInfo.computeHash(user, host). The schema is
 * created and upgraded through DatabaseSchema each time a database is opened.
 */
public class DatabaseManager {
    /**
     * This is the base of both file names: "core.db" and "core.db.<hash>". It is read at every
     * open, so changing it moves where later opens look.
     */
    public static String coreDbName = "core";

    /**
     * Only execSql reads this flag, to log each statement before running it.
     */
    private static boolean debugEnabled;
    /**
     * Set by the first getCoreInstance. getDatabaseFile dereferences it, so neither
     * getDatabaseFile nor deleteDatabaseFile may be called before a core instance exists.
     */
    private static Context appContext;
    private static DatabaseManager coreInstance;
    private static DatabaseManager userInstance;

    /**
     * Maps java.sql.Types codes to the SQLite type names that buildCreateTableSql writes. A code
     * missing here falls back there to the column's own type name.
     */
    private static final HashMap<Integer, TypeName> typeNames = new HashMap<Integer, TypeName>();

    static {
        // National character codes share the names of their plain forms. Likewise BIT and BOOLEAN
        // both give BOOLEAN, and BIGINT is created as LONG.
        typeNames.put(Types.CHAR, new LimitedLengthTypeName("CHAR", "VARCHAR", 255));
        typeNames.put(Types.NCHAR, new LimitedLengthTypeName("CHAR", "VARCHAR", 255));
        typeNames.put(Types.VARCHAR, new LimitedLengthTypeName("VARCHAR"));
        typeNames.put(Types.NVARCHAR, new LimitedLengthTypeName("VARCHAR"));
        typeNames.put(Types.LONGVARCHAR, new TypeName("LONGVARCHAR"));
        typeNames.put(Types.LONGNVARCHAR, new TypeName("LONGVARCHAR"));
        typeNames.put(Types.CLOB, new TypeName("CLOB"));
        typeNames.put(Types.BIT, new TypeName("BOOLEAN"));
        typeNames.put(Types.BOOLEAN, new TypeName("BOOLEAN"));
        typeNames.put(Types.TINYINT, new TypeName("TINYINT"));
        typeNames.put(Types.SMALLINT, new TypeName("SMALLINT"));
        typeNames.put(Types.INTEGER, new TypeName("INTEGER"));
        typeNames.put(Types.BIGINT, new TypeName("LONG"));
        typeNames.put(Types.REAL, new TypeName("REAL"));
        typeNames.put(Types.FLOAT, new TypeName("FLOAT"));
        typeNames.put(Types.DOUBLE, new TypeName("DOUBLE"));
        typeNames.put(Types.NUMERIC, new DecimalTypeName("DECIMAL"));
        typeNames.put(Types.DECIMAL, new DecimalTypeName("DECIMAL"));
        typeNames.put(Types.DATE, new TypeName("DATE"));
        typeNames.put(Types.TIME, new TypeName("TIME"));
        // TIMESTAMP columns are declared DATETIME, while execWithParams binds DATE, TIME and
        // TIMESTAMP values as epoch milliseconds.
        typeNames.put(Types.TIMESTAMP, new TypeName("DATETIME"));
        typeNames.put(Types.BINARY, new TypeName("BLOB"));
        typeNames.put(Types.VARBINARY, new TypeName("BLOB"));
        typeNames.put(Types.LONGVARBINARY, new TypeName("BLOB"));
        typeNames.put(Types.BLOB, new TypeName("BLOB"));
    }

    private final Context app;
    private final boolean coreDb;
    /**
     * Null after close, or after deleteDatabaseFile removed the open user file. getDatabase opens
     * it again on the next call.
     */
    private DatabaseWrapper database;
    private DatabaseSchema metaManager;
    /**
     * Holds the statements cached by compileStatementIf, keyed by their exact SQL text. They stay
     * open until close or deleteDatabaseFile closes them.
     */
    private final HashMap<String, StatementWrapper> statements = new HashMap<String, StatementWrapper>();

    /**
     * The database opens at once, so building either singleton touches the disk and runs the
     * schema steps.
     */
    private DatabaseManager(Context context, boolean coreDb) {
        this.app = context;
        this.coreDb = coreDb;
        this.metaManager = new DatabaseSchema(this);
        open();
    }

    //---------------------------------------------------------------------------
    // instances
    //---------------------------------------------------------------------------
    public static synchronized DatabaseManager getCoreInstance(Context context) {
        if (coreInstance == null) {
            // Keeping the application context stops the static fields from holding a short-lived
            // Activity. When the application context is null, the given context is used instead.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            coreInstance = new DatabaseManager(appContext, true);
        }
        return coreInstance;
    }

    public static synchronized DatabaseManager getUserInstance(Context context) {
        if (userInstance == null) {
            // The core instance has to exist first. It sets appContext, which is used just below,
            // and ConnectionInfo is built from it.
            DatabaseManager core = getCoreInstance(context);
            userInstance = new DatabaseManager(appContext, false);
            ConnectionInfo connection = new ConnectionInfo(appContext, core);
            LogUtils2.init(userInstance, connection.getDebugLevel());
        }
        return userInstance;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static File getDatabaseFile(String name) {
        return appContext.getDatabasePath(name);
    }

    /**
     * Deletes the user database file of the connection with the given hash, closing it first when
     * it is the one open.
     */
    public static synchronized boolean deleteDatabaseFile(String hash) {
        // Example: with coreDbName "core" and hash "ab12", the file is core.db.ab12 in the app's
        // database directory.
        File file = getDatabaseFile(coreDbName + ".db." + hash);
        // Paths are compared, so only the open user instance is touched. Files of other
        // connections go straight to SQLiteDatabase.deleteDatabase.
        if (userInstance != null && userInstance.database != null
                && file.getPath().equals(userInstance.database.getPath())) {
            // Cached statements are closed and dropped before the files are removed, because they
            // were compiled on this connection.
            synchronized (userInstance) {
                for (StatementWrapper statement : userInstance.statements.values()) {
                    statement.close();
                }
                userInstance.statements.clear();
            }
            boolean deleted = userInstance.database.deleteDatabaseFiles();
            // The instance itself is kept. Its next getDatabase call opens the file of the current
            // connection and runs the schema steps on it.
            userInstance.database = null;
            return deleted;
        }
        // SQLiteDatabase.deleteDatabase also removes the journal and related files. It returns
        // false when nothing was deleted.
        return SQLiteDatabase.deleteDatabase(file);
    }

    private String getFileName() {
        if (coreDb) {
            return coreDbName + ".db";
        }
        // The user file name is derived anew from the current connection on each open. This is
        // what lets reopenUserDatabase move to another file.
        ConnectionInfo connection = new ConnectionInfo(app, getCoreInstance(app));
        return coreDbName + ".db." + ConnectionInfo.computeHash(connection.getUserName(), connection.getHost());
    }

    private synchronized void open() {
        File file = getDatabaseFile(getFileName());
        // Creates the databases directory when it is missing, so that opening the file does not
        // fail on a missing parent.
        file.getParentFile().mkdirs();
        database = new DatabaseWrapper(SQLiteDatabase.openOrCreateDatabase(file, null));
        if (coreDb) {
            metaManager.createCoreTables();
        } else {
            // If the user file fails its integrity check, TableDropper drops its synchronized
            // tables before the schema steps below run.
            if (!database.isIntegrityOk()) {
                LogUtils2.logWarning(this, "open", "Integrity check failed on " + file + ", dropping synchronized tables");
                new TableDropper(this).run();
            }
            // The app's versionCode, or 1 when it cannot be read, is passed to the wic table step.
            // The three user steps always run in this order.
            metaManager.createWicTables(getCoreVersion());
            metaManager.createSyncTables();
            metaManager.purgeSoapCache();
        }
    }

    /**
     * Any failure reading the package info, such as NameNotFoundException, gives 1.
     */
    private int getCoreVersion() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * The wrapped database, reopened when it was closed by close.
     */
    public synchronized DatabaseWrapper getDatabase() {
        if (database == null) {
            open();
        }
        return database;
    }

    /**
     * Statements are closed before the database they were compiled on. The cache is then cleared,
     * so compileStatementIf compiles fresh statements after the next open.
     */
    public synchronized void close() {
        for (StatementWrapper statement : statements.values()) {
            statement.close();
        }
        statements.clear();
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * Closes the user database and opens the one of the current default connection.
     */
    public synchronized void reopenUserDatabase() {
        // open derives the user file name from the connection again, so after this call the
        // instance points at the file of the current default connection.
        close();
        open();
        // The logger is set up again for the new connection's debug level, as getUserInstance does
        // when it first creates the instance.
        LogUtils2.init(this, new ConnectionInfo(app, getCoreInstance(app)).getDebugLevel());
    }

    public Context getApp() {
        return app;
    }

    public boolean isCoreDb() {
        return coreDb;
    }

    public DatabaseSchema getMetaManager() {
        return metaManager;
    }

    public DatabaseSchema getSyncLog() {
        return metaManager;
    }

    public String getDatabasePath() {
        return getDatabase().getPath();
    }

    public long getDatabaseSize() {
        // This is the size of the main file only. File.length gives 0 when the file does not
        // exist.
        return new File(getDatabasePath()).length();
    }

    //---------------------------------------------------------------------------
    // raw access
    //---------------------------------------------------------------------------
    public Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public Cursor rawQueryArgs(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public Cursor query(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public void execSql(String sql) {
        if (debugEnabled) {
            LogUtils2.logDebug(this, "execSql", sql);
        }
        getDatabase().execSQL(sql);
    }

    /**
     * execSQL and execute both go through execSql, so they share its debug logging.
     */
    public void execSQL(String sql) {
        execSql(sql);
    }

    public void execute(String sql) {
        execSql(sql);
    }

    /**
     * Runs a statement binding each value by its java.sql.Types code.
     */
    public void execWithParams(String sql, int[] sqlTypes, Object[] values) {
        // A fresh statement is compiled on each call and closed in finally, so a bind or execute
        // failure still closes it. The statement cache is not used here.
        StatementWrapper statement = getDatabase().compileStatement(sql);
        try {
            for (int i = 0; i < values.length; i++) {
                // Parameters are 1-based. A value with no matching type code is bound as CHAR,
                // that is as text. Example: types {BIGINT} with values {5, "x"} bind 5 as a long
                // at 1 and "x" as a string at 2.
                bindValue(statement, i + 1, i < sqlTypes.length ? sqlTypes[i] : Types.CHAR, values[i]);
            }
            statement.execute();
        } finally {
            statement.close();
        }
    }

    /**
     * Chooses the SQLite bind call from the declared type and converts the Java value to fit. Text
     * that does not parse for a numeric type throws NumberFormatException.
     */
    private static void bindValue(StatementWrapper statement, int index, int sqlType, Object value) {
        if (value == null) {
            statement.bindNull(index);
            return;
        }
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                // A value that is not a Boolean counts as true only when its text is "true" in any
                // case, or exactly "1". Anything else, such as "yes" or "2", binds 0.
                statement.bindLong(index, value instanceof Boolean ? (((Boolean) value) ? 1 : 0)
                        : (Boolean.parseBoolean(value.toString()) || "1".equals(value.toString()) ? 1 : 0));
                break;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Dates are stored as epoch milliseconds from getTime. The java.sql date and time
                // classes extend java.util.Date, so they take this branch too.
                if (value instanceof java.util.Date) {
                    statement.bindLong(index, ((java.util.Date) value).getTime());
                } else if (value instanceof Number) {
                    statement.bindLong(index, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    statement.bindLong(index, ((Boolean) value) ? 1 : 0);
                } else {
                    // The text is trimmed before parsing, so " 42 " binds 42, while "4.5" throws
                    // NumberFormatException.
                    statement.bindLong(index, Long.parseLong(value.toString().trim()));
                }
                break;
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Non-numbers are trimmed and parsed, so "3.25" binds 3.25.
                statement.bindDouble(index, value instanceof Number ? ((Number) value).doubleValue()
                        : Double.parseDouble(value.toString().trim()));
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                if (value instanceof byte[]) {
                    statement.bindBlob(index, (byte[]) value);
                } else {
                    // Values of a binary type that are not byte arrays are bound as their text.
                    statement.bindString(index, value.toString());
                }
                break;
            default:
                // CHAR, VARCHAR and every code not listed above bind the value's toString.
                statement.bindString(index, value.toString());
                break;
        }
    }

    //---------------------------------------------------------------------------
    // rows
    //---------------------------------------------------------------------------
    public int deleteRows(String table, String where, String[] args) {
        return getDatabase().delete2(table, where, args);
    }

    /**
     * Deletes every row of the table. In steps, each of at most 500 rows, so that the remaining
     * count can be read while it runs.
     */
    public int deleteRows(String table, boolean inSteps) {
        if (!inSteps) {
            // The always-true condition "1" deletes every row and still makes SQLite report how
            // many went.
            return getDatabase().delete2(table, "1", null);
        }
        int total = 0;
        int deleted;
        do {
            // Each pass deletes up to 500 rows chosen by rowid. The loop stops at the first pass
            // that deletes none. Example: 1200 rows take passes of 500, 500, 200 and 0, and the
            // method returns 1200.
            deleted = getDatabase().delete2(table, "rowid IN (SELECT rowid FROM " + table + " LIMIT 500)", null);
            total += deleted;
        } while (deleted > 0);
        return total;
    }

    public int deleteWhere(String table, String where, String[] args) {
        return getDatabase().delete2(table, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getDatabase().delete2(table, where, args);
    }

    public long insert(String table, ContentValues values) {
        return getDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_NONE);
    }

    public long insertRow(String table, ContentValues values) {
        // Uses the wrapper's insertOrThrow, the throwing form, unlike insert above, which uses
        // insertWithOnConflict.
        return getDatabase().insertOrThrow(table, null, values);
    }

    public long insertWithConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return getDatabase().insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return getDatabase().insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    //---------------------------------------------------------------------------
    // statements
    //---------------------------------------------------------------------------
    public StatementWrapper prepareStatement(String sql) {
        return getDatabase().compileStatement(sql);
    }

    public StatementWrapper compileStatement(String sql) {
        return getDatabase().compileStatement(sql);
    }

    /**
     * With cached set, the statement compiled for the same text before is handed back.
     */
    public StatementWrapper compileStatementIf(boolean cached, String sql) {
        // not under this manager's lock: compiling waits for the connection that another thread's
        // transaction holds, and that thread needs the lock for its next call
        if (!cached) {
            // Uncached statements belong to the caller, who releases them, for example through
            // executeStatement.
            return getDatabase().compileStatement(sql);
        }
        synchronized (this) {
            // The first lookup, under the lock, returns a statement compiled earlier for the same
            // text.
            StatementWrapper statement = statements.get(sql);
            if (statement != null) {
                return statement;
            }
        }
        // Compiled outside the lock, so two threads may both compile the same SQL at this point.
        StatementWrapper compiled = getDatabase().compileStatement(sql);
        synchronized (this) {
            // The second check keeps one statement per text. If another thread stored one
            // meanwhile, that one is returned and this copy is closed, so every caller shares the
            // cached instance.
            StatementWrapper statement = statements.get(sql);
            if (statement == null) {
                statements.put(sql, compiled);
                return compiled;
            }
            compiled.close();
            return statement;
        }
    }

    public void executeUpdate(StatementWrapper statement) {
        statement.execute();
    }

    /**
     * Releases a statement that is no longer used. Cached statements stay open.
     */
    public synchronized void executeStatement(StatementWrapper statement) {
        // A cached statement is shared by every caller of compileStatementIf, so it stays open;
        // only uncached ones are closed. containsValue scans the whole cache on each call.
        if (!statements.containsValue(statement)) {
            statement.close();
        }
    }

    //---------------------------------------------------------------------------
    // transactions
    //---------------------------------------------------------------------------
    public void beginWork(boolean exclusive) {
        getDatabase().beginTransaction();
    }

    public void commitWork() {
        DatabaseWrapper db = getDatabase();
        // Ends the transaction only when one is open, so a commit without a transaction does
        // nothing.
        if (db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void rollbackWork() {
        DatabaseWrapper db = getDatabase();
        // Ending without setTransactionSuccessful rolls the changes back.
        if (db.inTransaction()) {
            db.endTransaction();
        }
    }

    public boolean isInTransaction() {
        return getDatabase().inTransaction();
    }

    //---------------------------------------------------------------------------
    // metadata
    //---------------------------------------------------------------------------
    private long longForQuery(String sql, String[] args) {
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            // A query that returns no row gives 0.
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String stringForQuery(String sql, String[] args) {
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            // A query that returns no row gives null.
            return cursor.moveToNext() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasTable(String table) {
        // NOCASE makes the match case-insensitive, as SQLite names are, so "Orders" finds a table
        // named orders. Views count as tables here.
        return longForQuery("SELECT COUNT(*) FROM sqlite_master WHERE type IN ('table', 'view') AND name = ? COLLATE NOCASE",
                new String[]{table}) > 0;
    }

    public boolean hasColumn(String table, String column) {
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public boolean hasIndex(String index) {
        return longForQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND name = ? COLLATE NOCASE",
                new String[]{index}) > 0;
    }

    public int getRowCount(String table) {
        return (int) getDatabase().queryNumEntries(quote(table));
    }

    public int getRowCount(String table, String where, String[] args) {
        // where is inserted as written, and args bind its ? marks. A null where counts every row.
        return (int) longForQuery("SELECT COUNT(*) FROM " + quote(table)
                + (where != null ? " WHERE " + where : ""), args);
    }

    public int countRows(String table) {
        return getRowCount(table);
    }

    public int countIndexes(String table) {
        return (int) longForQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'index' AND tbl_name = ? COLLATE NOCASE",
                new String[]{table});
    }

    /**
     * Tables and views (name and type columns), without SQLite's own tables.
     */
    public Cursor getTableList() {
        // The escape makes "_" literal, so only names that start with "sqlite_" are excluded, not
        // names like "sqliteX".
        return getDatabase().rawQuery("SELECT name, type FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name != 'android_metadata' ORDER BY name", null);
    }

    /**
     * Table or view name to its type ("table" or "view").
     */
    public TreeMap getTablesMap() {
        TreeMap map = new TreeMap();
        Cursor cursor = getDatabase().rawQuery("SELECT name, type FROM sqlite_master WHERE type IN ('table', 'view')"
                + " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\'", null);
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return map;
    }

    /**
     * Row count of each table that holds data, without the internal wic_, android_ and sqlite_ ones.
     */
    public HashMap getTableCounts() {
        HashMap map = new HashMap();
        TreeMap tables = getTablesMap();
        for (Object name : tables.keySet()) {
            String table = (String) name;
            // Views are skipped along with wic_ and android_ tables. sqlite_ tables were already
            // excluded by getTablesMap.
            if (table.startsWith("wic_") || table.startsWith("android_") || !"table".equals(tables.get(table))) {
                continue;
            }
            // Runs one COUNT query per table, so the cost grows with the number of tables.
            map.put(table, getRowCount(table));
        }
        return map;
    }

    /**
     * Tables that hang from another table by a foreign key, so they are synchronized with it.
     */
    public ArrayList<String> getForeignKeyTables() {
        ArrayList<String> tables = new ArrayList<String>();
        if (!hasTable("wic_sync_table_forekeys")) {
            return tables;
        }
        Cursor cursor = getDatabase().rawQuery("SELECT DISTINCT fk_table FROM wic_sync_table_forekeys", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    /**
     * The foreign keys whose parent (pk_table) is the given table, as ForeignKeyInfo.
     */
    public ArrayList getForeignKeys(String table) {
        ArrayList keys = new ArrayList();
        if (!hasTable("wic_sync_table_forekeys")) {
            return keys;
        }
        Cursor cursor = getDatabase().rawQuery("SELECT DISTINCT fk_name, fk_table, fk_cols, pk_name, pk_table, pk_cols"
                + " FROM wic_sync_table_forekeys WHERE pk_table = ?", new String[]{table});
        try {
            while (cursor.moveToNext()) {
                keys.add(new ForeignKeyInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    /**
     * The primary key the local table was last synchronized with.
     */
    public String getPK(String table) {
        if (!hasTable("wic_sync_table_stamps")) {
            return null;
        }
        // The name is lowercased with Locale.US, so the device locale's case rules, such as the
        // Turkish dotted I, cannot change the key.
        return stringForQuery("SELECT local_column_pk FROM wic_sync_table_stamps WHERE table_name = ?",
                new String[]{table.toLowerCase(Locale.US)});
    }

    /**
     * The server database the local tables were last synchronized from.
     */
    public String getDbms() {
        if (!hasTable("wic_sync_table_stamps")) {
            return null;
        }
        // When several stamps name a server database, the one with the latest sync_date wins.
        return stringForQuery("SELECT local_dbms FROM wic_sync_table_stamps WHERE local_dbms IS NOT NULL"
                + " ORDER BY sync_date DESC LIMIT 1", null);
    }

    /**
     * MD5 (lowercase hex) of the stored column metadata of a synchronized table: one
     * "colname:sqltype;" entry per column in column order, the name in lowercase and sqltype the
     * java.sql.Types code. Null when the table or its metadata is not present.
     */
    public String getTableMD5(String table) {
        if (!hasTable(table) || !hasTable("wic_sync_table_metadata")) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        Cursor cursor = getDatabase().rawQuery("SELECT colname, sqltype FROM wic_sync_table_metadata"
                + " WHERE tabname = ? AND colindex > 0 ORDER BY colindex", new String[]{table});
        try {
            while (cursor.moveToNext()) {
                // Example: columns ID of type INTEGER (4) and Name of type VARCHAR (12) give
                // "id:4;name:12;".
                text.append(cursor.getString(0).toLowerCase(Locale.US)).append(':').append(cursor.getInt(1)).append(';');
            }
        } finally {
            cursor.close();
        }
        // A table with no metadata rows gives null, not a hash.
        if (text.length() == 0) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // & 0xff turns the signed byte into 0 to 255 so that %02x prints two digits; for
                // example, byte -1 becomes "ff".
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Java requires every platform to provide MD5 and UTF-8, so these checked exceptions
            // are wrapped rather than declared.
            throw new RuntimeException(e);
        }
    }

    /**
     * The columns of a local table as an XML text.
     */
    public String exportTableXml(String table) {
        StringBuilder xml = new StringBuilder("<table name=\"" + table + "\">");
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                xml.append("<column name=\"").append(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                        .append("\" type=\"").append(cursor.getString(cursor.getColumnIndexOrThrow("type")))
                        .append("\" notnull=\"").append(cursor.getInt(cursor.getColumnIndexOrThrow("notnull")))
                        .append("\" pk=\"").append(cursor.getInt(cursor.getColumnIndexOrThrow("pk"))).append("\"/>");
            }
        } finally {
            cursor.close();
        }
        return xml.append("</table>").toString();
    }

    /**
     * The indexes of a table (name and sql columns), or null when it has none.
     */
    public ExtendedResultSet getIndexList(String table) {
        // The count lets a table with no indexes return null instead of an empty result. It also
        // counts automatic indexes, whose sql is NULL and which the filter below drops, so the
        // result can still be empty.
        if (countIndexes(table) == 0) {
            return null;
        }
        String sql = "SELECT name, sql FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL"
                + " AND tbl_name = " + android.database.DatabaseUtils.sqlEscapeString(table);
        return new AndroidResultSet(this, getDatabase().rawQuery(sql, null), sql);
    }

    /**
     * Type, size and label of one column, from the synchronized metadata when present, else from
     * the table's declaration. Null when the column is unknown.
     */
    public ColumnInfo getColumnInfo(String table, String column) {
        if (hasTable("wic_sync_table_metadata")) {
            Cursor cursor = getDatabase().rawQuery("SELECT sqltype, typename, colnull, colsize, colscale, collabel"
                    + " FROM wic_sync_table_metadata WHERE tabname = ? AND colname = ?", new String[]{table, column});
            try {
                if (cursor.moveToNext()) {
                    // colnull is a nullable flag, so it is inverted: a non-zero value gives a
                    // not-null value of 0.
                    return new ColumnInfo(column, cursor.getInt(0), cursor.getString(1), cursor.getInt(2) != 0 ? 0 : 1,
                            cursor.getInt(3), cursor.getInt(4), cursor.getString(5));
                }
            } finally {
                cursor.close();
            }
        }
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    String declared = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                    // Everything from the first "(" is dropped and the rest is lowercased, so
                    // "VARCHAR(20)" is looked up as "varchar".
                    String base = declared == null ? "" : declared.replaceAll("\\(.*", "").trim().toLowerCase(Locale.US);
                    Integer type = SqliteResultSetMetaData.sqlTypes.get(base);
                    int size = 0;
                    int scale = 0;
                    if (declared != null && declared.indexOf('(') > 0) {
                        // Example: "DECIMAL(10,2)" gives the arguments "10" and "2", so size 10
                        // and scale 2. "CHAR(x)" fails to parse and leaves size 0.
                        String[] args = declared.substring(declared.indexOf('(') + 1).replace(")", "").split(",");
                        try {
                            size = Integer.parseInt(args[0].trim());
                            scale = args.length > 1 ? Integer.parseInt(args[1].trim()) : 0;
                        } catch (NumberFormatException e) {
                            size = 0;
                        }
                    }
                    return new ColumnInfo(column, type != null ? type : Types.CHAR, declared,
                            cursor.getInt(cursor.getColumnIndexOrThrow("notnull")), size, scale, null);
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    //---------------------------------------------------------------------------
    // result sets
    //---------------------------------------------------------------------------
    /**
     * The rows of a table matching a condition, with rowid as first column when withRowid is set.
     */
    public AndroidResultSet queryWhere(String table, String condition, boolean withRowid) {
        return queryWhereOrdered(table, condition, withRowid, null);
    }

    public AndroidResultSet queryRows(String table, boolean withRowid, String orderBy) {
        return queryWhereOrdered(table, null, withRowid, orderBy);
    }

    public AndroidResultSet queryWhereOrdered(String table, String condition, boolean withRowid, String orderBy) {
        // views have no rowid
        withRowid = withRowid && longForQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'view' AND name = ? COLLATE NOCASE",
                new String[]{table}) == 0;
        // rowid is aliased to its own name so the cursor column is called rowid, and it comes
        // before *. table, condition and orderBy are inserted as written.
        String sql = "SELECT " + (withRowid ? "rowid AS rowid, " : "") + "* FROM " + table
                + (condition != null ? " WHERE " + condition : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "");
        // The column description is closed as soon as the AndroidResultSet constructor returns.
        Cursor describe = getDatabase().rawQuery("PRAGMA table_info(" + quote(table) + ")", null);
        try {
            return new AndroidResultSet(this, getDatabase().rawQuery(sql, null), sql, table, describe, -1);
        } finally {
            describe.close();
        }
    }

    public AndroidResultSet openTable(String table, String condition, boolean withRowid, String orderBy) {
        return queryWhereOrdered(table, condition, withRowid, orderBy);
    }

    public AndroidResultSet queryFromSql(String sql) {
        return new AndroidResultSet(this, getDatabase().rawQuery(sql, null), sql);
    }

    public AndroidResultSet executeQuery(String sql) {
        return queryFromSql(sql);
    }

    //---------------------------------------------------------------------------
    // ddl and copies
    //---------------------------------------------------------------------------
    /**
     * CREATE TABLE for the columns of the metadata, with the given primary key columns, followed by
     * the optional suffix.
     */
    public String buildCreateTableSql(String table, ColumnMetadata columns, String[] primaryKeys, String suffix) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
        // Columns are 1-based, as in JDBC metadata.
        for (int col = 1; col <= columns.getColumnCount(); col++) {
            // columnNoNulls gives a not-null value of 1. Nullable and unknown both give 0.
            ColumnInfo info = new ColumnInfo(columns.getColumnName(col), columns.getColumnType(col),
                    columns.getColumnTypeName(col), columns.isNullable(col) == java.sql.ResultSetMetaData.columnNoNulls ? 1 : 0,
                    columns.getColumnDisplaySize(col), columns.getScale(col), columns.getColumnLabel(col));
            TypeName typeName = typeNames.get(info.type);
            if (typeName == null) {
                // Codes missing from typeNames use the metadata's own type name, or CHAR when
                // there is none.
                typeName = new TypeName(info.typeName != null ? info.typeName : "CHAR");
            }
            if (col > 1) {
                sql.append(", ");
            }
            // A size of 0 or less is passed as 1, so format never receives a zero length.
            sql.append(info.name).append(' ').append(typeName.format(info.size > 0 ? info.size : 1, info.scale));
            if (info.notNull != 0) {
                sql.append(" NOT NULL");
            }
        }
        // Keys become a table constraint only when given. Null or an empty array adds none.
        if (primaryKeys != null && primaryKeys.length > 0) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < primaryKeys.length; i++) {
                sql.append(i > 0 ? ", " : "").append(primaryKeys[i]);
            }
            sql.append(")");
        }
        sql.append(")");
        // The suffix follows the closing parenthesis, where SQLite accepts table options such as
        // WITHOUT ROWID.
        if (suffix != null) {
            sql.append(' ').append(suffix);
        }
        return sql.toString();
    }

    /**
     * Inserts the rows of the result set into the table, matching columns by name, and creates the
     * table from the result set's metadata when it does not exist. Returns the rows inserted.
     */
    public int applyColumnMetadata(ExtendedResultSet rs, String table) throws java.sql.SQLException {
        ColumnMetadata meta = rs.getMetaInfo();
        if (!hasTable(table)) {
            // A table created here has no key, so the INSERT OR REPLACE below finds no conflicts
            // and appends every row.
            execSql(buildCreateTableSql(table, meta, null, null));
        }
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO " + table + " (");
        StringBuilder params = new StringBuilder();
        int[] types = new int[meta.getColumnCount()];
        for (int col = 1; col <= meta.getColumnCount(); col++) {
            sql.append(col > 1 ? ", " : "").append(meta.getColumnName(col));
            params.append(col > 1 ? ", " : "").append('?');
            // The column types are kept so that execWithParams binds each value by its column
            // type.
            types[col - 1] = meta.getColumnType(col);
        }
        sql.append(") VALUES (").append(params).append(")");
        int rows = 0;
        // Starts before the first row whatever the cursor's position, and leaves the cursor after
        // the last row.
        rs.beforeFirst();
        while (rs.next()) {
            Object[] values = new Object[types.length];
            for (int col = 1; col <= types.length; col++) {
                values[col - 1] = rs.getObject(col);
            }
            // Each row is compiled, bound and closed on its own, and no transaction is opened
            // here. Callers who want one batch must open the transaction themselves.
            execWithParams(sql.toString(), types, values);
            rows++;
        }
        return rows;
    }

    /**
     * Copies the rows of one table into another, over the columns both have.
     */
    public void copyTable(String from, String to) {
        StringBuilder columns = new StringBuilder();
        Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + quote(from) + ")", null);
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                if (hasColumn(to, name)) {
                    columns.append(columns.length() > 0 ? ", " : "").append(quote(name));
                }
            }
        } finally {
            cursor.close();
        }
        // When the tables share no column, nothing is copied.
        if (columns.length() > 0) {
            // INSERT OR REPLACE overwrites target rows that clash on a unique key.
            execSql("INSERT OR REPLACE INTO " + quote(to) + " (" + columns + ") SELECT " + columns + " FROM " + quote(from));
        }
    }

    //---------------------------------------------------------------------------
    // recent objects (wic_user_favorites)
    //---------------------------------------------------------------------------
    public void addRecentObject(String userCode, String dbms, String code, String name) {
        String[] key = new String[]{userCode, dbms, code};
        // Rows are keyed by user, dbms and object code. An existing row has its count raised by
        // one and its date and name refreshed; a new row starts with a count of 1.
        if (longForQuery("SELECT COUNT(*) FROM wic_user_favorites WHERE user_code = ? AND dbms_code = ? AND jrep_code = ?", key) > 0) {
            // Times are System.currentTimeMillis bound as BIGINT. A null name stores the code
            // instead.
            execWithParams("UPDATE wic_user_favorites SET exec_count = exec_count + 1, last_date = ?, jrep_name = ?"
                    + " WHERE user_code = ? AND dbms_code = ? AND jrep_code = ?",
                    new int[]{Types.BIGINT, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR},
                    new Object[]{System.currentTimeMillis(), name != null ? name : code, userCode, dbms, code});
        } else {
            execWithParams("INSERT INTO wic_user_favorites (user_code, dbms_code, jrep_code, jrep_name, last_date, exec_count)"
                    + " VALUES (?, ?, ?, ?, ?, 1)",
                    new int[]{Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.BIGINT},
                    new Object[]{userCode, dbms, code, name != null ? name : code, System.currentTimeMillis()});
        }
    }

    /**
     * Total executions of the user's recent objects.
     */
    public int getExecCount(String userCode) {
        // SUM over no rows is NULL, and reading it through longForQuery's getLong gives 0.
        return (int) longForQuery("SELECT SUM(exec_count) FROM wic_user_favorites WHERE user_code = ?", new String[]{userCode});
    }

    /**
     * The user's recent objects, most executed first.
     */
    public Cursor getFavorites(String userCode) {
        // rowid is aliased to _id, the column name CursorAdapter requires.
        return getDatabase().rawQuery("SELECT rowid _id, * FROM wic_user_favorites WHERE user_code = ?"
                + " ORDER BY exec_count DESC, last_date DESC", new String[]{userCode});
    }

    private static String quote(String name) {
        // Inner double quotes are doubled, so a"b becomes "a""b".
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public String toString() {
        // Reads the field rather than calling getDatabase, so printing the manager never reopens a
        // closed database.
        return database != null ? database.getPath() : (coreDb ? "core" : "user") + " (closed)";
    }
}
