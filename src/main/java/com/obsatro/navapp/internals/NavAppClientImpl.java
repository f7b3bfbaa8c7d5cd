/*
 * Client entry point that hands out one proxy per service interface: Utils, TripManager,
 * LocationManager, GeoCoder, TripEventManager and Debug. All six proxies share a single
 * ClientInvocationHandler built from the context and error callback, so every call on any of them
 * goes through that one handler. Closing the client closes that handler. The proxies are made once
 * in the constructor, and each getter returns the same instance every time. makeRouteable is the
 * exception: it builds a local data object without going through the handler.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.Debug;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.GeoCoder;
import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripEventManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.Utils;
import com.obsatro.navui.api.util.Log;
import com.obsatro.navui.api.util.LogUtils;

import java.lang.reflect.Proxy;

public class NavAppClientImpl implements NavAppClient
{
    private final ClientInvocationHandler mClientInvocationHandler;

    private final Utils mUtils;
    private final TripManager mTripManager;
    private final LocationManager mLocationManager;
    private final GeoCoder mGeoCoder;
    private final TripEventManager mTripEventManager;
    private final Debug mDebug;

    private static final String TAG = "NavAppClientImpl";

    /**
     * Creates a new NavApp client.
     */
    public NavAppClientImpl(final Context context, final ErrorCallback errorCallback)
    {
        if (Log.D)
        {
            Log.d(TAG, "constructor");
        }

        LogUtils.setupLogs();
        // The handler must exist before the proxies are created, because each proxy is bound to
        // this field.
        mClientInvocationHandler = new ClientInvocationHandler(context, errorCallback);

        mUtils = (Utils) createProxyInstance(Utils.class);
        mTripManager = (TripManager) createProxyInstance(TripManager.class);
        mLocationManager = (LocationManager) createProxyInstance(LocationManager.class);
        mGeoCoder = (GeoCoder) createProxyInstance(GeoCoder.class);
        mTripEventManager = (TripEventManager) createProxyInstance(TripEventManager.class);
        mDebug = (Debug) createProxyInstance(Debug.class);
    }

    @Override
    public void close()
    {
        if (Log.D)
        {
            Log.d(TAG, "close");
        }

        // Closes the shared handler; the proxies returned by the getters still refer to it
        // afterwards.
        mClientInvocationHandler.close();
    }

    @Override
    public Utils getUtils()
    {
        return mUtils;
    }

    @Override
    public TripManager getTripManager()
    {
        return mTripManager;
    }

    @Override
    public LocationManager getLocationManager()
    {
        return mLocationManager;
    }

    @Override
    public GeoCoder getGeoCoder()
    {
        return mGeoCoder;
    }

    @Override
    public TripEventManager getTripEventManager()
    {
        return mTripEventManager;
    }

    @Override
    public Debug getDebug()
    {
        return mDebug;
    }

    @Override
    public Routeable makeRouteable(final double latitude, final double longitude)
    {
        // Built locally as a data object; no call goes through the shared handler.
        return NavAppClientUtils.makeRouteable(latitude, longitude);
    }

    /**
     * Uses the interface's own class loader and makes a proxy implementing only that interface.
     * Every call on it, including toString, equals and hashCode, reaches the shared handler.
     */
    private Object createProxyInstance(final Class<?> typeClass)
    {
        return Proxy.newProxyInstance(typeClass.getClassLoader(), new Class[]
        { typeClass }, mClientInvocationHandler);
    }

}
