package com.obsatro.navapp.internals;

import com.obsatro.navapp.NavAppError;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Implementation for Nav-App Errors.
 */
public class NavAppErrorImpl extends RuntimeException implements NavAppError
{
    private static final long serialVersionUID = 8190555173636584748L;

    /**
     * Create a new error with no error message and no cause.
     */
    public NavAppErrorImpl()
    {
        super();
    }

    /**
     * Create a new error with the given error message and no cause.
     *
     * @param message
     *            The error message.
     */
    public NavAppErrorImpl(final String message)
    {
        super(message);
    }

    /**
     * Create an error with the given error message and cause.
     *
     * @param message
     *            The error message.
     * @param cause
     *            The cause for this error.
     */
    public NavAppErrorImpl(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Construct an error with a cause.
     *
     * @param cause
     *            The cause for this error.
     */
    public NavAppErrorImpl(final Throwable cause)
    {
        super(cause);
    }

    @Override
    public String getErrorMessage()
    {
        // Null after the no-argument constructor. With only a cause, this is the cause's toString
        // text.
        return getMessage();
    }

    @Override
    public String getStackTraceString()
    {
        // Holds the cause's stack trace, not this error's own. It is an empty string, never null,
        // when there is no cause.
        String s = "";
        final Throwable cause = getCause();
        if (cause != null)
        {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            cause.printStackTrace(pw);
            s = sw.toString();
        }
        return s;
    }
}
