package com.obsatro.navui.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request or reply between the NavApp API library and the NavApp: a JSON object, carried
 * as its text.
 */
public class ApiMessage implements Parcelable
{
    private final String mJson;

    public ApiMessage(final String json)
    {
        mJson = json;
    }

    /**
     * @return The message as a new JSON object.
     */
    public JSONObject getObject()
    {
        try
        {
            return new JSONObject(mJson);
        }
        catch (JSONException e)
        {
            throw new NavAppInternalException("Malformed ApiMessage", e);
        }
    }

    @Override
    public String toString()
    {
        return mJson;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(mJson);
    }

    public static final Parcelable.Creator<ApiMessage> CREATOR = new Parcelable.Creator<ApiMessage>()
    {
        @Override
        public ApiMessage createFromParcel(final Parcel in)
        {
            return new ApiMessage(in.readString());
        }

        @Override
        public ApiMessage[] newArray(final int size)
        {
            return new ApiMessage[size];
        }
    };
}
