package com.obsatro.navapp.internals;

/**
 * Marker of the listener interfaces that replies are delivered to.
 */
public interface Callback
{
}
