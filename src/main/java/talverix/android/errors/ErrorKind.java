package talverix.android.errors;

/**
 * Classifies failures by whether the connection must be dropped and whether the message may be
 * resent.
 */
public interface ErrorKind {
    /// if true then the connection to the database should be closed/abort
    boolean isFatal();

    /// if true the database can still be used, however the message can be
    /// resent again in the future
    boolean isRecoverable();
}
