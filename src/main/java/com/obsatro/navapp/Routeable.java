package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

import java.util.List;

/**
 * A Routeable interface represents a destination/waypoint location to
 * calculate a trip from.
 *
 * Either the address or latitude/longitude pair should be set.
 *
 * See {@link GeoCoder}
 */
public interface Routeable extends Data
{

    /**
     * Get the latitude
     *
     * @return The latitude or zero if not set
     */
    public double getLatitude();

    /**
     * Get the longitude
     *
     * @return The longitude or zero if not set
     */
    public double getLongitude();

    /**
     * Get the address as an Address object
     *
     * @return The address or null if not set
     */
    public Address getAddress();


    // All callback interfaces
    /**
     * See the class description
     */
    public interface Listener extends Callback
    {
        /**
         * See the class description
         */
        public void onRoutable(Routeable routeable);
    }
    /**
     * See the class description
     */
    public interface ListListener extends Callback
    {
        /**
         * See the class description
         */
        public void onRoutable(List<Routeable> routeables);
    }
}
