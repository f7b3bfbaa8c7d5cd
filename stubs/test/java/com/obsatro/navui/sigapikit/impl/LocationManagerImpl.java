/*
 * Part of the stand-in for the navigation app (see NavAppStandInService): serves the library's
 * LocationManager from the platform's location providers.
 */
package com.obsatro.navui.sigapikit.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.obsatro.navapp.LocationManager;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.internals.NavAppClientUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerImpl implements LocationManager, LocationListener
{
    private final android.location.LocationManager mPlatform;
    private final List<Routeable.Listener> mListeners = new ArrayList<Routeable.Listener>();
    private final List<LocationListener> mObservers = new ArrayList<LocationListener>();
    private Location mLast;

    public LocationManagerImpl(final Context context)
    {
        mPlatform = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (final String provider : mPlatform.getProviders(true))
        {
            if (android.location.LocationManager.PASSIVE_PROVIDER.equals(provider))
            {
                // the passive provider repeats the other providers' fixes
                continue;
            }
            try
            {
                mPlatform.requestLocationUpdates(provider, 1000L, 0f, this, Looper.getMainLooper());
            }
            catch (final SecurityException e)
            {
                // without the permission only the last known fixes are served
            }
        }
    }

    public void close()
    {
        mPlatform.removeUpdates(this);
    }

    /** The newest fix of any provider, or null when none is known. */
    Location getLocation()
    {
        Location best = mLast;
        for (final String provider : mPlatform.getProviders(true))
        {
            try
            {
                final Location l = mPlatform.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime()))
                {
                    best = l;
                }
            }
            catch (final SecurityException e)
            {
                // not allowed to read this provider
            }
        }
        return best;
    }

    static Routeable toRouteable(final Location l)
    {
        return l == null ? null : NavAppClientUtils.makeRouteableFromMicroDegrees(
                NavAppClientUtils.microDegreeFromDegree(l.getLatitude()), NavAppClientUtils.microDegreeFromDegree(l.getLongitude()));
    }

    void addObserver(final LocationListener observer)
    {
        mObservers.add(observer);
    }

    @Override
    public void getCurrentLocation(final Routeable.Listener listener)
    {
        listener.onRoutable(toRouteable(getLocation()));
    }

    @Override
    public void registerCurrentLocationListener(final Routeable.Listener listener)
    {
        mListeners.add(listener);
        final Location l = getLocation();
        if (l != null)
        {
            listener.onRoutable(toRouteable(l));
        }
    }

    @Override
    public void unregisterCurrentLocationListener(final Routeable.Listener listener)
    {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(final Location location)
    {
        mLast = location;
        for (final Routeable.Listener listener : new ArrayList<Routeable.Listener>(mListeners))
        {
            listener.onRoutable(toRouteable(location));
        }
        for (final LocationListener observer : new ArrayList<LocationListener>(mObservers))
        {
            observer.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(final String provider)
    {
    }

    @Override
    public void onProviderDisabled(final String provider)
    {
    }
}
