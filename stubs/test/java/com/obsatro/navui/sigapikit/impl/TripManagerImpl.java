/*
 * Part of the stand-in for the navigation app (see NavAppStandInService): serves the library's
 * TripManager. A planned trip becomes the active one; its progress is the straight-line distance
 * from each new fix to the destination, at an assumed 50 km/h.
 */
package com.obsatro.navui.sigapikit.impl;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;
import com.obsatro.navapp.internals.ReflectionUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TripManagerImpl implements TripManager, LocationListener
{
    private static final int MAX_WAYPOINTS = 10;
    private static final float ARRIVAL_METERS = 30f;
    private static final float METERS_PER_SECOND = 50000f / 3600f;

    private final LocationManagerImpl mLocations;
    private final List<Trip.Listener> mTripListeners = new ArrayList<Trip.Listener>();
    private final List<Trip.ProgressListener> mProgressListeners = new ArrayList<Trip.ProgressListener>();
    private Trip mActiveTrip;
    private Routeable mDestination;
    private List<Routeable> mWaypoints = new ArrayList<Routeable>();
    private int mSpeedLimit;

    public TripManagerImpl(final LocationManagerImpl locations)
    {
        mLocations = locations;
        locations.addObserver(this);
    }

    private static int uidOf(final Trip trip)
    {
        return trip == null ? 0 : ((DataObjectInvocationHandler) Proxy.getInvocationHandler(trip)).getUid();
    }

    private boolean isActive(final Trip trip)
    {
        return mActiveTrip != null && uidOf(trip) == uidOf(mActiveTrip);
    }

    private static boolean isValid(final Routeable r)
    {
        return r != null && Math.abs(r.getLatitude()) <= 90 && Math.abs(r.getLongitude()) <= 180
                && !(r.getLatitude() == 0 && r.getLongitude() == 0);
    }

    private static Location toLocation(final Routeable r)
    {
        final Location l = new Location("navapp");
        l.setLatitude(r.getLatitude());
        l.setLongitude(r.getLongitude());
        return l;
    }

    @Override
    public void getDestination(final Trip trip, final Routeable.Listener listener)
    {
        listener.onRoutable(isActive(trip) ? mDestination : null);
    }

    @Override
    public void getWaypoints(final Trip trip, final Trip.WaypointsListListener listener)
    {
        if (isActive(trip))
        {
            listener.onWaypointsResult(trip, mWaypoints);
        }
        else
        {
            listener.onError(Trip.RequestError.TRIP_NOT_FOUND);
        }
    }

    @Override
    public void getWaypointEta(final Trip trip, final Routeable routeable, final Trip.EtaListener listener)
    {
        final Location here = mLocations.getLocation();
        if (!isActive(trip))
        {
            listener.onError(Trip.RequestError.TRIP_NOT_FOUND);
        }
        else if (routeable == null || here == null)
        {
            listener.onError(Trip.RequestError.ROUTEABLE_NOT_FOUND);
        }
        else
        {
            final float meters = here.distanceTo(toLocation(routeable));
            final JSONObject eta = new JSONObject();
            try
            {
                eta.put("distance", (int) meters);
                eta.put("duration", (long) (meters / METERS_PER_SECOND));
            }
            catch (final JSONException e)
            {
                throw new IllegalStateException(e);
            }
            listener.onEta(trip, routeable, eta);
        }
    }

    @Override
    public void planTrip(final Routeable destination, final Trip.PlanListener listener)
    {
        planTrip(destination, null, null, listener);
    }

    @Override
    public void planTrip(final Routeable destination, final List<Routeable> waypoints, final Trip.PlanListener listener)
    {
        planTrip(destination, waypoints, null, listener);
    }

    @Override
    public void planTrip(final Routeable destination, final List<Routeable> waypoints, final JSONObject criteria,
            final Trip.PlanListener listener)
    {
        if (!isValid(destination))
        {
            listener.onTripPlanResult(null, Trip.PlanResult.INVALID_DESTINATION);
            return;
        }
        if (waypoints != null)
        {
            if (waypoints.size() > MAX_WAYPOINTS)
            {
                listener.onTripPlanResult(null, Trip.PlanResult.TOO_MANY_WAYPOINTS);
                return;
            }
            for (final Routeable w : waypoints)
            {
                if (!isValid(w))
                {
                    listener.onTripPlanResult(null, Trip.PlanResult.INVALID_WAYPOINT);
                    return;
                }
            }
        }
        final DataObjectInvocationHandler handler = new DataObjectInvocationHandler(Trip.class);
        ReflectionUtils.addNewUidToDataObject(handler);
        mActiveTrip = (Trip) handler.createProxyInstance();
        mDestination = destination;
        mWaypoints = waypoints != null ? new ArrayList<Routeable>(waypoints) : new ArrayList<Routeable>();
        listener.onTripPlanResult(mActiveTrip, Trip.PlanResult.PLAN_OK);
        for (final Trip.Listener l : new ArrayList<Trip.Listener>(mTripListeners))
        {
            l.onTripActive(mActiveTrip);
        }
    }

    @Override
    public void cancelTrip(final Trip trip, final Trip.PlanListener listener)
    {
        if (isActive(trip))
        {
            mActiveTrip = null;
            mDestination = null;
            mWaypoints = new ArrayList<Routeable>();
            listener.onTripPlanResult(trip, Trip.PlanResult.TRIP_CANCELLED);
        }
        else
        {
            listener.onTripPlanResult(trip, Trip.PlanResult.TRIP_NOT_FOUND);
        }
    }

    @Override
    public void registerTripListener(final Trip.Listener listener)
    {
        mTripListeners.add(listener);
    }

    @Override
    public void unregisterTripListener(final Trip.Listener listener)
    {
        mTripListeners.remove(listener);
    }

    @Override
    public void registerTripProgressListener(final Trip.ProgressListener listener)
    {
        mProgressListeners.add(listener);
    }

    @Override
    public void unregisterTripProgressListener(final Trip.ProgressListener listener)
    {
        mProgressListeners.remove(listener);
    }

    @Override
    public void getActiveTrip(final Trip.Listener listener)
    {
        listener.onTripActive(mActiveTrip);
    }

    @Override
    public void setAlternativeSpeedLimit(final int speed, final String units, final Trip.SpeedShieldShape shape,
            final Trip.SpeedShieldLuminance luminance, final Trip.AlternativeSpeedLimitListener listener)
    {
        if (mActiveTrip == null)
        {
            listener.onTripSpeedLimitResult(Trip.SpeedLimitResult.NO_ACTIVE_TRIP);
        }
        else if (speed <= 0 || speed > 300)
        {
            listener.onTripSpeedLimitResult(Trip.SpeedLimitResult.OUT_OF_RANGE);
        }
        else
        {
            mSpeedLimit = speed;
            listener.onTripSpeedLimitResult(Trip.SpeedLimitResult.SPEED_LIMIT_SET);
        }
    }

    @Override
    public void clearAlternativeSpeedLimit(final Trip.AlternativeSpeedLimitListener listener)
    {
        if (mActiveTrip == null)
        {
            listener.onTripSpeedLimitResult(Trip.SpeedLimitResult.NO_ACTIVE_TRIP);
        }
        else
        {
            mSpeedLimit = 0;
            listener.onTripSpeedLimitResult(Trip.SpeedLimitResult.SPEED_LIMIT_CLEARED);
        }
    }

    @Override
    public void onLocationChanged(final Location location)
    {
        if (mActiveTrip == null)
        {
            return;
        }
        final Trip trip = mActiveTrip;
        final float meters = location.distanceTo(toLocation(mDestination));
        for (final Trip.ProgressListener l : new ArrayList<Trip.ProgressListener>(mProgressListeners))
        {
            if (meters <= ARRIVAL_METERS)
            {
                l.onTripArrival(trip);
            }
            else
            {
                l.onTripProgress(trip, (long) (meters / METERS_PER_SECOND), (int) meters);
            }
        }
        if (meters <= ARRIVAL_METERS)
        {
            mActiveTrip = null;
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
