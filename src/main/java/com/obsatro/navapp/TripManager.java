package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

import java.util.List;

import org.json.JSONObject;

/**
 * A TripManager allows other application components to do the following:
 * <ul>
 * <li>Plan trips either with or without waypoints</li>
 * <li>Request a cancellation of a planTrip which is in progress.</li>
 * <li>Register to recieve a message on the current status of an ongoing trip.</li>
 * <li>Register to recieve a message on the progress of an ongoing trip.</li>
 * <li>Retrieve the current active trip to perform operations on it.</li>
 * </ul>
 *
 *
 */
public interface TripManager
{
    /**
     * Retrieves the destination of the given Trip.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getDestination(
            Trip trip,
            Routeable.Listener listener);

    /**
     * Retrieves the ordered List of waypoints leading to the destination of the given Trip.
     * This does not include the destination itself.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getWaypoints(
            Trip trip,
            Trip.WaypointsListListener listener);


    /**
     * Retrieves the eta to the given waypoint of the given Trip.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getWaypointEta(
            Trip trip,
            Routeable routeable,
            Trip.EtaListener listener);

    /**
     * Plans a trip from current GPS position to the given destination.
     *
     *
     * onTripPlanResult provides the status of the plan and the Trip object representing the created trip.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void planTrip(
            Routeable destination,
            Trip.PlanListener listener);

    /**
     * Plans a trip from current GPS position to the given destination via the supplied waypooints.
     *
     * onTripPlanResult provides the status of the plan and the Trip object representing the created trip.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void planTrip(
            Routeable destination,
            List<Routeable> waypoints,
            Trip.PlanListener listener);

    /**
     * Plans a trip from current GPS position to the given destination via the supplied waypooints
     * using the given criteria.
     *
     * onTripPlanResult provides the status of the plan and the Trip object representing the created trip.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void planTrip(
            Routeable destination,
            List<Routeable> waypoints,
            JSONObject criteria,
            Trip.PlanListener listener);

    /**
     * Cancels a trip currently being planned.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void cancelTrip(final Trip trip
                          ,final Trip.PlanListener listener
                          );

    /**
     * Register for a callback when a Trip status changes to an Active status.
     *
     */
    @ApiType(ApiType.Type.REGISTER)
    public void registerTripListener(
            Trip.Listener listener);

    /**
     * Remove a callback registration interest in when a Trip status changes to an
     * active status.
     *
     */
    @ApiType(ApiType.Type.UNREGISTER)
    public void unregisterTripListener(
            Trip.Listener listener);

    /**
     * Register for a callback for progress notifications while an active trip is running.
     *
     */
    @ApiType(ApiType.Type.REGISTER)
    public void registerTripProgressListener(
            Trip.ProgressListener listener);

    /**
     * Remove a previously registered callback registration for trip progress notifications.
     *
     */
    @ApiType(ApiType.Type.UNREGISTER)
    public void unregisterTripProgressListener(
            Trip.ProgressListener listener);

    /**
     * Retrieve the active trip.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getActiveTrip(Trip.Listener listener);

    /**
     * Apply an alternative speed limit to the current trip.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void setAlternativeSpeedLimit(int speed
            , String units
            , Trip.SpeedShieldShape shape
            , Trip.SpeedShieldLuminance luminance
            , Trip.AlternativeSpeedLimitListener listener);

    /**
     * Remove any alternative speed limit being applied to the current active trip.
     *
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void clearAlternativeSpeedLimit(Trip.AlternativeSpeedLimitListener listener);
}
