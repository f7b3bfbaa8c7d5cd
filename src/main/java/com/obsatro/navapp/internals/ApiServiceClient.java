package com.obsatro.navapp.internals;

import android.content.Context;
import android.content.Intent;

import com.obsatro.navapp.ErrorCallback;

/**
 * The ServiceClient of the NavApp's API service.
 */
public class ApiServiceClient extends ServiceClient
{
    /** The action that the NavApp's API service answers */
    public static final String SERVICE_ACTION = "com.obsatro.navui.api.IApiService";

    /** The package of the NavApp */
    public static final String SERVICE_PACKAGE = "com.obsatro.navui";

    public ApiServiceClient(final Context context, final ErrorCallback errorCallback)
    {
        super(context, errorCallback, "ApiServiceClient");
    }

    @Override
    protected Intent getServiceIntent()
    {
        return new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
    }
}
