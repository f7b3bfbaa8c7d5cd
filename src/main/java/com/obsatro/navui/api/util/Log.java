package com.obsatro.navui.api.util;

/**
 * A class that gives an easy interface for logging debug messages.
 */
@SuppressWarnings("NAVUI_NO_CLASS_USE_ANDROID_UTIL_LOG")
public final class Log {

    /**
     * Label used for the internal messages of this class.
     */
    public static final String LOG_INTERNAL_TAG = "Log";
    /**
     * Whether verbose logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean V = false;

    /**
     * Whether debug logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean D = true;

    /**
     * Whether informational logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean I = true;

    /**
     * Whether warning logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean W = true;

    /**
     * Whether error logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean E = true;

    /**
     * Whether method entry logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean ENTRY = false;

    /**
     * Whether method exit logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean EXIT = false;

    /**
     * Whether message sequence charts logging is enabled. Defaults to the debug flag.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean MSC = Log.D;

    /**
     * Whether programming errors are logged.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean P = false;

    /**
     * A boolean value indicating if an exception should be thrown when a validity check fails. When this value is false
     * (default case), the failed checks are logged as errors. In case the value is true, IllegalStateExceptions will be
     * thrown each time a validity check fails.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean INVALID_LOG_EXCEPTION = false;

    /**
     * Whether json logging is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean JSON = false;

    /**
     * Whether logging for reflection is enabled.
     */
    @SuppressWarnings({ "MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL" })
    public static boolean REFLECTION_VERBOSE = false;

    /**
     * Prints an verbose message to the log.
     * 
     * @param tag Used to identify the source of the verbose message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void v(final String tag, final String msg) {
        // The flag only triggers a complaint here. The message below is still written unless
        // INVALID_LOG_EXCEPTION makes the complaint throw, so callers are expected to test Log.V
        // before calling, the way LogUtils tests Log.E.
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }

        android.util.Log.v(tag, msg);
    }

    /**
     * Prints an verbose message to the log.
     * 
     * @param tag Used to identify the source of the verbose message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     * @param tr A throwable to be logged.
     */
    public static final void v(final String tag, final String msg, final Throwable tr) {
        // Same rule as the two-argument form: a disabled flag is reported, and then the message
        // and throwable are still logged.
        if (!V) {
            failedValidityCheck("Trying to log when VERBOSE is disabled");
        }

        android.util.Log.v(tag, msg, tr);
    }

    /**
     * Prints an debug message to the log.
     * 
     * @param tag Used to identify the source of the debug message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void d(final String tag, final String msg) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }

        android.util.Log.d(tag, msg);
    }

    /**
     * Prints an debug message to the log.
     * 
     * @param tag Used to identify the source of the debug message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     * @param tr A throwable to be logged.
     */
    public static final void d(final String tag, final String msg, final Throwable tr) {
        if (!D) {
            failedValidityCheck("Trying to log when DEBUG is disabled");
        }

        android.util.Log.d(tag, msg, tr);
    }

    /**
     * Prints an informational message to the log.
     * 
     * @param tag Used to identify the source of the informational message. This is usually the class that included the code
     *        being logged.
     * @param msg The message to be logged.
     */
    public static final void i(final String tag, final String msg) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }

        android.util.Log.i(tag, msg);
    }

    /**
     * Prints an informational message to the log.
     * 
     * @param tag Used to identify the source of the informational message. This is usually the class that included the code
     *        being logged.
     * @param msg The message to be logged.
     * @param tr A throwable to be logged.
     */
    public static final void i(final String tag, final String msg, final Throwable tr) {
        if (!I) {
            failedValidityCheck("Trying to log when INFO is disabled");
        }

        android.util.Log.i(tag, msg, tr);
    }

    /**
     * Prints an warning message to the log.
     * 
     * @param tag Used to identify the source of the warning message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void w(final String tag, final String msg) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }

        android.util.Log.w(tag, msg);
    }

    /**
     * Prints an warning message to the log.
     * 
     * @param tag Used to identify the source of the warning message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     * @param tr A throwable to be logged.
     */
    public static final void w(final String tag, final String msg, final Throwable tr) {
        if (!W) {
            failedValidityCheck("Trying to log when WARNING is disabled");
        }

        android.util.Log.w(tag, msg, tr);
    }

    /**
     * Prints an error message to the log.
     * 
     * @param tag Used to identify the source of the error message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void e(final String tag, final String msg) {
        // Error logging goes through the same check, so with E off and INVALID_LOG_EXCEPTION set,
        // reporting an error throws instead.
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }

        android.util.Log.e(tag, msg);
    }

    /**
     * Prints an error message to the log.
     * 
     * @param tag Used to identify the source of the error message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     * @param tr A throwable to be logged.
     */
    public static final void e(final String tag, final String msg, final Throwable tr) {
        if (!E) {
            failedValidityCheck("Trying to log when ERROR is disabled");
        }

        android.util.Log.e(tag, msg, tr);
    }

    /**
     * Prints an entry message to the log.
     * 
     * @param tag Used to identify the source of the entry message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void entry(final String tag, final String msg) {
        if (!ENTRY) {
            failedValidityCheck("Trying to log when ENTRY is disabled");
        }

        // Entry lines go out at debug level with a "[>] " prefix so they can be paired with the
        // "[<] " lines written by exit.
        android.util.Log.d(tag, "[>] " + msg);
    }

    /**
     * Prints an exit message to the log.
     * 
     * @param tag Used to identify the source of the exit message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void exit(final String tag, final String msg) {
        if (!EXIT) {
            failedValidityCheck("Trying to log when EXIT is disabled");
        }

        android.util.Log.d(tag, "[<] " + msg);
    }

    /**
     * Logs a message sequence entry as an arrow between two parties with a label.
     * 
     * @param tag Used to identify the source of the message. This is usually the class that included the code being
     *        logged.
     * @param module the originating side of the arrow
     * @param eventSource the receiving side of the arrow
     * @param eventTarget the label of the arrow
     */
    public static final void msc(final String tag, final String module, final String eventSource, final String eventTarget) {
        if (!MSC) {
            failedValidityCheck("Trying to log when MSC is disabled");
        }

        // Example: msc("T", "A", "B", "go") on thread 12 writes msc: A => B [label="go[12]"];
        // under tag T, at debug level.
        android.util.Log.d(tag, "msc: " + module + " => " + eventSource + " [label=\"" + eventTarget + "["
                + Thread.currentThread().getId() + "]\"];");
    }

    /**
     * Prints an programming error message to the log.
     * 
     * @param tag Used to identify the source of the error message. This is usually the class that included the code being
     *        logged.
     * @param msg The message to be logged.
     */
    public static final void p(final String tag, final String msg) {
        if (!P) {
            failedValidityCheck("Trying to log when PROGRAMMING ERROR is disabled");
        }

        // Programming errors are written at warning priority, not error priority.
        android.util.Log.w(tag, msg);
    }

    /**
     * This is a simple helper function that returns whether or not to log an id based on the
     * number of times in the past the id has been logged.<br>
     * 
     * Keys: <br>
     * R = repetition count. M = minimum log threshold. N = log steps <br>
     * Return true <br>
     * - always for R &lt;= M <br>
     * - when R is power of 2 AND R &lt; N <br>
     * - when R mod N == 0, for R &gt;= N <br>
     *
     * @param repetitionCount the number of repetitions tested for log granting. The sign bit is ignored.
     * @param minLogTreshold up to this number of repetitions always grant logging
     * @param logSteps in case of repetitions exceeding the minLogTreshold, repetitions below this value are
     * logged at powers of 2, and from this value on every logSteps repetitions.
     * @return whether in this repetition instance we allow the message to be logged or not.
     */
    public static final boolean logWithBackoff(int repetitionCount, int minLogTreshold,
            int logSteps) {

        // The default is to log; only the branches above the threshold can turn it off.
        boolean playTheWarmFuzzyCard = true;

        // Masking keeps the low 31 bits rather than taking the absolute value: -1 becomes
        // 2147483647 and -5 becomes 2147483643.
        int peekCount = repetitionCount & Integer.MAX_VALUE; // clear the sign bit

        assert peekCount >= 0 : peekCount; // debug assertion

        // up to the threshold every repetition is logged
        if (peekCount > minLogTreshold ) {
            // Example with minLogTreshold 3 and logSteps 16: counts 0 to 3 log, 4 and 8 log, 5 to
            // 7 and 9 to 15 do not, and 16, 32 and 48 log.
            if (peekCount < logSteps) {
                // x & (x - 1) clears the lowest set bit, so the result is zero only for powers of
                // two. Zero also passes, which matters only when minLogTreshold is negative.
                if ((peekCount & (peekCount - 1)) == 0) {// check whether this value is power of 2
                    // triggered each time peekCount is the power of 2
                    playTheWarmFuzzyCard = true;

                } else {
                    playTheWarmFuzzyCard = false;
                }
            } else { // from logSteps on, log every logSteps repetitions
                // logSteps must be non-zero here. With zero, any count above the threshold reaches
                // this branch and the modulo throws ArithmeticException.
                if ((peekCount % logSteps) == 0) {
                    playTheWarmFuzzyCard = true;
                } else {
                    playTheWarmFuzzyCard = false;
                }
            }
        }
        return playTheWarmFuzzyCard;
    }

    /**
     * Prevent instantiation.
     */
    private Log() {
        // Throwing, rather than leaving the body empty, also blocks instances created through
        // reflection.
        throw new AssertionError();
    }

    /**
     * Handles a failed validity check. If the appropriate field is set, throws an IllegalStateException.
     * Otherwise logs the error message as an error.
     *
     * @param message The error message which will be used in order to construct the exception but also the error message
     *                in case the exception is not thrown.
     * @throws IllegalStateException if the appropriate field is set to true.
     */
    private static void failedValidityCheck(String message) {
        if (INVALID_LOG_EXCEPTION) {
            throw new IllegalStateException(message);
        } else {
            // This writes directly to android.util.Log under the internal tag instead of going
            // through e(), so a disabled E flag cannot loop back into this method.
            android.util.Log.e(LOG_INTERNAL_TAG, message);
        }
    }
}
