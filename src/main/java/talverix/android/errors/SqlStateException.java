/*
 * DbException that can carry an SQL state and vendor code; it stays fatal like its parent.
 */
package talverix.android.errors;

public class SqlStateException extends DbException {
    public SqlStateException(String message) {
        super(message);
    }

    public SqlStateException(String message, String sqlState, int ec) {
        super(message, sqlState, ec);
    }
}
