/*
 * Wraps a compiled statement from either the platform SQLite or SQLCipher behind one set of bind
 * and execute calls. Each constructor sets one field, and each method forwards to platformStmt
 * when it is non-null, otherwise to cipherStmt. Parameters are bound by index starting at 1, as in
 * SQLite, and a statement can be bound and executed repeatedly before close.
 */
package talverix.android.jdbc.sqlite;

import android.database.sqlite.SQLiteStatement;

public class StatementWrapper {

    private SQLiteStatement platformStmt;
    private net.sqlcipher.database.SQLiteStatement cipherStmt;
    public StatementWrapper(SQLiteStatement s) {
        this.platformStmt = s;
    }

    public StatementWrapper(net.sqlcipher.database.SQLiteStatement s) {
        this.cipherStmt = s;
    }

    public void close() {
        if (platformStmt != null) {
            platformStmt.close();
        }
        else {
            cipherStmt.close();
        }
    }

    public void bindNull(int i) {
        if (platformStmt != null) {
            platformStmt.bindNull(i);
        }
        else {
            cipherStmt.bindNull(i);
        }
    }

    public void bindBlob(int i,byte[] value) {
        if (platformStmt != null) {
            platformStmt.bindBlob(i,value);
        }
        else {
            cipherStmt.bindBlob(i,value);
        }
    }
    public void bindLong(int i,long value) {
        if (platformStmt != null) {
            platformStmt.bindLong(i,value);
        }
        else {
            cipherStmt.bindLong(i,value);
        }
    }
    public void bindDouble(int i,double value) {
        if (platformStmt != null) {
            platformStmt.bindDouble(i,value);
        }
        else {
            cipherStmt.bindDouble(i,value);
        }
    }

    public void bindString(int i,String value) {
        if (platformStmt != null) {
            platformStmt.bindString(i, value);
        }
        else {
            cipherStmt.bindString(i, value);
        }
    }
    public void execute() {
        if (platformStmt != null) {
            platformStmt.execute();
        }
        else {
            cipherStmt.execute();
        }
    }

    /**
     * Runs the compiled INSERT and returns the row ID that the underlying engine reports for it.
     */
    public long executeInsert() {
        return platformStmt != null ? platformStmt.executeInsert() : cipherStmt.executeInsert();
    }
}
