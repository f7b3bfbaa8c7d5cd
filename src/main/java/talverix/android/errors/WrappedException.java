/*
 * Checked wrapper that keeps any exception as its cause and reports it as non-fatal and
 * recoverable.
 */
package talverix.android.errors;

public class WrappedException extends Exception implements ErrorKind {
    public WrappedException(Exception e) {
        super(e);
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
