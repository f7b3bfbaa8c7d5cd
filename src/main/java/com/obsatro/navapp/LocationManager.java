package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * A LocationManager gives the current location of the device as the NavApp knows it, once or
 * each time it changes.
 */
public interface LocationManager
{
    /**
     * Retrieves the current location once.
     */
    @ApiType(ApiType.Type.ONESHOT)
    public void getCurrentLocation(
            Routeable.Listener listener);

    /**
     * Registers a listener that receives the current location each time it changes.
     */
    @ApiType(ApiType.Type.REGISTER)
    public void registerCurrentLocationListener(
            Routeable.Listener listener);

    /**
     * Unregisters a listener registered with registerCurrentLocationListener.
     */
    @ApiType(ApiType.Type.UNREGISTER)
    public void unregisterCurrentLocationListener(
            Routeable.Listener listener);
}
