package com.obsatro.navui.api;

/**
 * The error codes that the NavApp's API service reports through IApiServiceCallback.onError.
 */
public enum NavAppErrorCode
{
    UNKNOWN_ERROR(0),
    INTERNAL_ERROR(1),
    INVALID_REQUEST(2),
    NOT_SUPPORTED(3),
    SERVICE_UNAVAILABLE(4);

    private final int mCode;

    private NavAppErrorCode(final int code)
    {
        mCode = code;
    }

    public int getCode()
    {
        return mCode;
    }

    /**
     * @return The error of the given code, UNKNOWN_ERROR for a code that is not known.
     */
    public static NavAppErrorCode getErrorCode(final int code)
    {
        for (NavAppErrorCode c : values())
        {
            if (c.mCode == code)
            {
                return c;
            }
        }
        return UNKNOWN_ERROR;
    }
}
