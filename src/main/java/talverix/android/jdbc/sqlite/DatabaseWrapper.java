/*
 * Puts the Android platform SQLite database and the SQLCipher database behind one interface, so
 * callers need not know which engine is open. Each constructor sets exactly one of the two fields.
 * Every method then uses platformDb when it is non-null and otherwise forwards to cipherDb, so the
 * object passed to a constructor must be non-null. The later methods (insert, delete, commit,
 * rollback, rawQueryArgs and queryNumEntries with a where clause) route back through the earlier
 * dispatching methods.
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseWrapper {
    private SQLiteDatabase platformDb;
    private net.sqlcipher.database.SQLiteDatabase cipherDb;

    public DatabaseWrapper(SQLiteDatabase db) {
        this.platformDb = db;
    }

    public DatabaseWrapper(net.sqlcipher.database.SQLiteDatabase db) {
        this.cipherDb = db;
    }

    public void close() {
        if (platformDb != null) {
            platformDb.close();
        }
        else {
            cipherDb.close();
        }
    }

    public boolean inTransaction() {
        return platformDb != null ? platformDb.inTransaction() : cipherDb.inTransaction();
    }

    public void beginTransaction() {
        if (platformDb != null) {
            platformDb.beginTransaction();
        } else {
            cipherDb.beginTransaction();
        }
    }

    public void endTransaction() {
        if (platformDb != null) {
            platformDb.endTransaction();
        } else {
            cipherDb.endTransaction();
        }
    }

    public void setTransactionSuccessful() {
        if (platformDb != null) {
            platformDb.setTransactionSuccessful();
        } else {
            cipherDb.setTransactionSuccessful();

        }
    }

    public void setLockingEnabled(boolean enabled) {
        if (platformDb != null) {
            platformDb.setLockingEnabled(enabled);
        }
        else {
            cipherDb.setLockingEnabled(enabled);
        }
    }

    public String getPath() {
        return platformDb != null ? platformDb.getPath() : cipherDb.getPath();
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return platformDb != null ? platformDb.update(table, values, whereClause, whereArgs) : cipherDb.update(table, values, whereClause, whereArgs);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return platformDb != null ? platformDb.insertOrThrow(table, nullColumnHack, values) : cipherDb.insertOrThrow(table, nullColumnHack, values);
    }

    public int delete2(String table, String whereClause, String[] whereArgs) {
        return platformDb != null ? platformDb.delete(table, whereClause, whereArgs) : cipherDb.delete(table, whereClause, whereArgs);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return platformDb != null ? platformDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm) : cipherDb.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public StatementWrapper compileStatement(String stmt) {
        return platformDb != null ? new StatementWrapper(platformDb.compileStatement(stmt)) : new StatementWrapper(cipherDb.compileStatement(stmt));
    }

    /**
     * Each engine's cursor is wrapped in that library's CursorWrapper, so both paths return an
     * android.database.Cursor, which the caller owns.
     */
    public Cursor rawQuery(String query, String[] selectionArgs) {
        return platformDb != null ? new android.database.CursorWrapper(platformDb.rawQuery(query, selectionArgs)) : new net.sqlcipher.CursorWrapper(cipherDb.rawQuery(query, selectionArgs));
    }
    public void execSQL(String query) {
        if (platformDb != null) {
           platformDb.execSQL(query);
        } else {
            cipherDb.execSQL(query);
        }
    }
    public void execSQL(String query, Object []args) {
        if (platformDb != null) {
            platformDb.execSQL(query,args);
        } else {
            cipherDb.execSQL(query,args);
        }
    }

    public long queryNumEntries(String tableName) {
        return platformDb != null ? DatabaseUtils.queryNumEntries(platformDb, tableName) : net.sqlcipher.DatabaseUtils.queryNumEntries(cipherDb, tableName);
    }

    public long countRows(String tabname, String where, String params[]) {
        // The platform path delegates to DatabaseUtils, but the cipher path builds the count query
        // by hand, so where must be a non-empty condition: tabname orders and where id > ? give
        // SELECT COUNT(*) FROM orders WHERE id > ?, with params bound to the placeholders.
        return platformDb != null ? DatabaseUtils.queryNumEntries(platformDb, tabname, where, params) : net.sqlcipher.DatabaseUtils.longForQuery(cipherDb, "SELECT COUNT(*) FROM " + tabname + " WHERE "+where,params);
    }

    public boolean isIntegrityOk() {
        // Only the platform database runs an integrity check; a SQLCipher database reports true
        // here.
        return this.platformDb != null ? this.platformDb.isDatabaseIntegrityOk() : true;
    }
    /**
     * Closes whichever database is open before deleting its files, so the wrapper cannot be used
     * after this call. Returns true when at least one file was removed.
     */
    public boolean deleteDatabaseFiles() {
        String dbPath = null;
        if (this.platformDb != null) {
            dbPath = this.platformDb.getPath();
            this.platformDb.close();
        } else {
            dbPath = cipherDb.getPath();
            this.cipherDb.close();
        }
        boolean deleted = false;

        final File dbFile = new File(dbPath);
        deleted |= dbFile.delete();
        // Also removes the journal, shared-memory and write-ahead-log files SQLite keeps beside
        // the database; for app.db these are app.db-journal, app.db-shm and app.db-wal. A missing
        // file leaves deleted unchanged.
        deleted |= new File(dbFile.getPath() + "-journal").delete();
        deleted |= new File(dbFile.getPath() + "-shm").delete();
        deleted |= new File(dbFile.getPath() + "-wal").delete();

        final File parent = dbFile.getParentFile();
        if (parent!=null) {
            // Any file in the same directory whose name starts with the database name plus -mj is
            // removed as well, for example app.db-mj followed by any suffix.
            final String prefix = dbFile.getName() + "-mj";
            final File[] files = parent.listFiles(new PrefixFileFilter(this,prefix));
            for (File file : files) {
                deleted |= file.delete();
            }
        }
        return deleted;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // CONFLICT_NONE makes this a plain insert; the platform constant is passed to SQLCipher as
        // well.
        return insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_NONE);
    }

    public long insertWithConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return delete2(table, whereClause, whereArgs);
    }

    public void commit() {
        // Marking the transaction successful before ending it is what makes endTransaction commit;
        // ending it without the mark, as rollback does, discards the work.
        setTransactionSuccessful();
        endTransaction();
    }

    public void rollback() {
        // Ending without setTransactionSuccessful undoes the changes made since beginTransaction.
        endTransaction();
    }

    public Cursor rawQueryArgs(String query, String[] selectionArgs) {
        return rawQuery(query, selectionArgs);
    }

    public long queryNumEntries(String tableName, String where, String[] params) {
        return countRows(tableName, where, params);
    }

    /**
     * Runs the integrity check; called from a background task.
     */
    public boolean startBackgroundTask() {
        return isIntegrityOk();
    }
}
