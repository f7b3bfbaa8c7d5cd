/*
 * Stand-in for the navigation app (NavApp), which cannot be had: a plain bound Service whose
 * binder speaks the NavApp API library's protocol (IApiService -> IApiSession, JSON ApiMessage
 * requests, replies through IApiServiceCallback). Each request is dispatched by the library's own
 * ReflectionInvoker to the com.obsatro.navui.sigapikit.impl classes; the listener calls that they
 * make come back as reply messages. Tests and the start runner register it for the library's
 * service intent (ShadowApplication.setComponentNameAndServiceForBindService).
 */
package com.obsatro.navui.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.internals.ProxyCallbackListener;
import com.obsatro.navapp.internals.ReflectionInvoker;
import com.obsatro.navapp.internals.ReflectionUtils;
import com.obsatro.navui.api.ApiException;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.IApiService;
import com.obsatro.navui.api.IApiServiceCallback;
import com.obsatro.navui.api.IApiSession;
import com.obsatro.navui.sigapikit.impl.LocationManagerImpl;
import com.obsatro.navui.sigapikit.impl.TripManagerImpl;

import org.json.JSONObject;

public class NavAppStandInService extends Service
{
    private LocationManagerImpl mLocationManager;
    private TripManagerImpl mTripManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mLocationManager = new LocationManagerImpl(this);
        mTripManager = new TripManagerImpl(mLocationManager);
    }

    @Override
    public void onDestroy()
    {
        mLocationManager.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return new IApiService.Stub()
        {
            @Override
            public IApiSession getSession()
            {
                return new Session();
            }
        };
    }

    /**
     * What the library asks for an interface: the manager that serves it.
     */
    public class Root
    {
        public TripManager getTripManager()
        {
            return mTripManager;
        }

        public LocationManager getLocationManager()
        {
            return mLocationManager;
        }
    }

    private class Session extends IApiSession.Stub implements ProxyCallbackListener
    {
        private final Root mRoot = new Root();
        private IApiServiceCallback mCallback;

        @Override
        public void request(final ApiMessage message) throws RemoteException
        {
            final JSONObject json = message.getObject();
            try
            {
                ReflectionInvoker.invokeRequest(mRoot, json, this);
            }
            catch (final Exception e)
            {
                if (mCallback != null)
                {
                    mCallback.onException(ReflectionUtils.getRequestId(json), new ApiException(e));
                }
            }
        }

        @Override
        public void addCallback(final IApiServiceCallback callback)
        {
            mCallback = callback;
        }

        @Override
        public void close()
        {
            mCallback = null;
        }

        @Override
        public void onReady(final ApiMessage reply)
        {
            try
            {
                if (mCallback != null)
                {
                    mCallback.reply(reply);
                }
            }
            catch (final RemoteException e)
            {
                mCallback = null;
            }
        }
    }
}
