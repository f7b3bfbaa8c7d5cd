/*
 * SQLException that is fatal and recoverable by default, with an extra message that, once set or
 * appended, replaces the whole stack trace in both printStackTrace variants.
 */
package talverix.android.errors;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

public class DbException extends SQLException implements ErrorKind {
    /**
     * Separate from the constructor message; getMessage still returns the latter.
     */
    private String message;

    public DbException(String message) {
        super(message);
    }

    public DbException(String reason, String SQLState, int vendorCode) {
        super(reason, SQLState, vendorCode);
    }

    @Override
    public boolean isFatal() {
        return true;
    }

    @Override
    public boolean isRecoverable() {
        return true;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void appendMessage(String message) {
        if (this.message == null) {
            this.message = message;
        } else {
            // Later parts are joined with newlines, so "a" then "b" gives "a" and "b" on two
            // lines.
            this.message += "\n" + message;
        }
    }

    @Override
    public void printStackTrace(PrintStream s) {
        if (message != null) {
            s.print(message);
        } else {
            super.printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        if (message != null) {
            s.print(message);
        } else {
            super.printStackTrace(s);
        }
    }
}
