/*
 * Database exception that is neither fatal nor unrecoverable and records the given exception as
 * its cause when one is passed.
 */
package talverix.android.errors;

public class ChainedException extends DbException {
    public ChainedException(String message, Exception exc) {
        super(message);
        if (exc != null)
            initCause(exc);
    }

    @Override
    public boolean isFatal() {
        return false;
    }

    @Override
    public boolean isRecoverable() {
        return true;
    }

}
