/*
 * Wraps an exception raised while a request was served so it can cross a Binder call.
 * writeToParcel stores it with Java serialization, and CREATOR reads it back into a new
 * ApiException, so the exception's class and its fields must be serializable and loadable on the
 * receiving side.
 */
package com.obsatro.navui.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An exception raised in the NavApp while it served a request, carried back to the client.
 */
public class ApiException implements Parcelable
{
    private final Exception mException;

    public ApiException(final Exception exception)
    {
        mException = exception;
    }

    public Exception getException()
    {
        return mException;
    }

    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeSerializable(mException);
    }

    public static final Parcelable.Creator<ApiException> CREATOR = new Parcelable.Creator<ApiException>()
    {
        @Override
        public ApiException createFromParcel(final Parcel in)
        {
            return new ApiException((Exception) in.readSerializable());
        }

        @Override
        public ApiException[] newArray(final int size)
        {
            return new ApiException[size];
        }
    };
}
