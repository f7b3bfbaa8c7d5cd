package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

import java.util.List;

import org.json.JSONObject;

/**
 * A Trip represents one journey from one point to another and is the subject
 * of trip planning commands which accept Trip objects and return Trip objects
 * to provide a possible way to get from source to destination.
 *
 * <ul>
 * <li>A Trip has an associated destination (Type Routeable) this describes the
 * end point of the route. </li>
 * <li>A Trip can have waypoints (Type List&lt;Routeable&gt;) which are additional
 * points to route through before getting to the destination.</li>
 * <li>A Trip can have an Alternative Speed Limit applied and cleared. See
 * the setAlternativeSpeedLimit and clearAlternativeSpeedLimit methods of
 * the TripManager.</li>
 * </ul>
 *
 */
public interface Trip extends Data
{

    /**
     * Describes the shape of the background of a speed limit shield.
     *
     */
    public enum SpeedShieldShape
    {

        /**
         * No special requirements for speed shield shape
         */
        NORMAL,

        /**
         * For the USA, use a rectangular shield
         */
        USA,

        /**
         * For the Canada, use a rectangular shield
         */
        CANADA,

        /**
         * For the use of round speed shields
         */
        ROUND,

        /**
         * For the use of square speed shields
         */
        SQUARE
    };

    /**
     * Describes the luminance of a speed limit shield.
     *
     */
    public enum SpeedShieldLuminance
    {
        /**
         * A normal or high luminance speed shield
         */
        HIGH,
        /**
         * A low luminance speed shield
         */
        LOW
    };

    /**
     * Describes the result of setting or clearing an alternate speed limit.
     *
     */
    public enum SpeedLimitResult
    {
        /**
         * The speed limit set was invalid
         */
        OUT_OF_RANGE,
        /**
         * One of the parameters was invalid
         */
        INVALID_URI,
        /**
         * There is no active trip on which to apply this
         */
        NO_ACTIVE_TRIP,
        /**
         * The speed limit was set with no errors
         */
        SPEED_LIMIT_SET,
        /**
         * The speed limit was cleared with no errors.
         */
        SPEED_LIMIT_CLEARED
    };

    /**
     * An error code to be returned if there are issues with the message
     *
     */
    public enum RequestError
    {
        /**
         * The trip the request was based on could not be found
         */
        TRIP_NOT_FOUND,

        /**
         * The routeable the request was based on could not be found
         */
        ROUTEABLE_NOT_FOUND
    };

    // class listeners for asynchronous responses
    /**
     * See the class description
     *
     */
    public interface Listener extends Callback
    {

        /**
         * See the class description
         */
        public void onTripActive(Trip trip);
    }

    /**
     * Defines the results that may be given for a planTrip command.
     *
     */
    public enum PlanResult
    {

        /**
         * The plan was completed successfully.
         */
        PLAN_OK
            , UNKNOWN_ERROR
            , SOURCE_NOT_FOUND
            , DESTINATION_NOT_FOUND
            , NO_TRIP_FOUND
            , NO_TRIP_FOUND_CRITERIA_FAILED
            , TRIP_PLANNING_ABANDONED
            , TRIP_PLANNING_INTERRUPTED
            , TRIP_CANCELLED
            , TRIP_NOT_FOUND
            , INVALID_DESTINATION
            , INVALID_WAYPOINT
            , TOO_MANY_WAYPOINTS
            , INVALID_CRITERIA
    };

    /**
     * Specifies a Callback interface to be used to determine the result of
     * a Plan Trip command.
     *
     */
    public interface PlanListener extends Callback
    {
        /**
         * See the class description
         */
        public void onTripPlanResult(Trip trip, PlanResult result);
    }

    /**
     * A callback interface used for requesting TripProgress updates.
     *
     */
    public interface ProgressListener extends Callback
    {
        /**
         * See the class description. Callback triggered when a now-active trip makes progress
         * along the route.
         */
        public void onTripProgress(Trip trip, long remainingDuration, int remainingDistance);

        /**
         * See the class description. Callback triggered when a now-active trip arrives at its
         * destination.
         */
        public void onTripArrival(Trip trip);
    }

    /**
     * Get the Routeable object representing the trip's destination.
     *
     * @return An object that is a Routeable.
     */
    public Routeable getDestination();

    /**
     * A callback interface to be used for the getWaypoints method.
     *
     */
    public interface WaypointsListListener extends Callback
    {
        /**
         * See the class description. Given the trip from getWaypoints, the ordered list of
         * waypoints leading to it is returned. The destination is NOT included in this list
         * (use getDestination method for that).
         */
        public void
                onWaypointsResult(Trip trip,
                                  List<Routeable> routeables);

        /**
         * See the class description. Called instead of onWaypointsResult when the lookup fails.
         */
        public void
                onError(RequestError reason);
    }

    /**
     * A callback interface to be used for the getWaypointEta method.
     *
     */
    public interface EtaListener extends Callback
    {
        /**
         * See the class description. Gives a JSON Object with key/value pairs describing the
         * eta to the given waypoint.
         */
        public void
                onEta(Trip trip,
                      Routeable waypoint,
                      JSONObject eta);

        /**
         * See the class description. Called instead of onEta when the lookup fails.
         */
        public void
                onError(RequestError reason);
    }

    /**
     * A callback interface to be used for the setAlternativeSpeedLimit and clearAlternativeSpeedLimit methods.
     *
     */
    public interface AlternativeSpeedLimitListener extends Callback
    {
        /**
         * See the class description
         */
        public void onTripSpeedLimitResult(SpeedLimitResult result);
    }

}
