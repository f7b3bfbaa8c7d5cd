package talverix.android.feedback;

import talverix.android.log.LogUtils2;

/**
 * The error dialog as the device screens call it: LogUtils2.showError.
 */
public class ErrorReporter extends LogUtils2
{
}
