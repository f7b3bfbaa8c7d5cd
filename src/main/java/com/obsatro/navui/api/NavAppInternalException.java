package com.obsatro.navui.api;

/**
 * An error inside the NavApp API library: a malformed message, a missing class or a misuse.
 */
public class NavAppInternalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public NavAppInternalException(final String message)
    {
        super(message);
    }

    public NavAppInternalException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public NavAppInternalException(final Throwable cause)
    {
        super(cause);
    }
}
