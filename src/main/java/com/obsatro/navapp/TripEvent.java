package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

import java.util.List;

import org.json.JSONObject;

/**
 * A TripEvent represents a traffic event alerting about road conditions along
 * a route.
 *
 * Application code may be informed with any of the following notifications:
 * <ul>
 * <li> An event Add - one that has become available and/or valid.</li>
 * <li> An event Update - one that has been updated with new information.</li>
 * <li> An event Remove - one that is no longer valid or doesn't exist on the route that is being followed.</li>
 * <li> The removal of all events.</li>
 * </ul>
 *
 * A TripEvent has an offset and length measured in metres from the route
 * starting point.
 *
 */
public interface TripEvent extends Data
{
    /**
     * Receives a list of trip events
     *
     */
    public interface ListListener extends Callback
    {
        /**
         * See the class description
         *
         */
        public void onTripEvent(List<TripEvent> events);
    }

    /**
     * Register to be notified whenever existing events are removed.
     *
     */
    public interface Listener extends Callback
    {
        /**
         * See the class description
         */
        public void onEventRemoved(TripEvent event);

        /**
         * See the class description
         */
        public void onAllEventsRemoved();
    }

    /**
     * The modify event result types
     *
     */
    public enum ModifyResult
    {
        /**
         * The given event was not found in the event database
         */
        UNKNOWN_EVENT
        ,
        /**
         * The replacement/addition of an event had an incorrect offset or length
         */
        OUT_OF_RANGE
        ,
        /**
         * An invalid URI was passed as part of the message
         */
        INVALID_URI
        ,
        /**
         * There is no active trip to refer to
         */
        NO_ACTIVE_ROUTE
    }

    /**
     * See {@link ModifyResult}
     *
     */
    public interface ModifyListener extends Callback
    {
        /**
         * See the class description
         */
        public void onElementAdded(TripEvent element);

        /**
         * See the class description
         */
        public void onElementRemoved(TripEvent element);

        /**
         * See the class description
         */
        public void onElementModified(TripEvent element);

        /**
         * See the class description
         */
        public void onModifyError(ModifyResult result);

        /**
         * See the class description
         */
        public void onAllElementsRemoved();
    }

    /**
     * Get the offset (distance in metres from the beginning of a route towards
     * the end)
     *
     */
    public int getOffset();

    /**
     * Get the length (distance in metres the event covers)
     *
     */
    public int getLength();

    /**
     * Get the attributes
     *
     */
    public JSONObject getAttributes();


}
