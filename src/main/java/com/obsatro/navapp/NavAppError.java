package com.obsatro.navapp;

/**
 * An error reported to the {@link ErrorCallback}.
 */
public interface NavAppError
{
    /**
     * @return The error message, or null if none was given.
     */
    public String getErrorMessage();

    /**
     * @return The stack trace of the cause, or an empty string.
     */
    public String getStackTraceString();
}
