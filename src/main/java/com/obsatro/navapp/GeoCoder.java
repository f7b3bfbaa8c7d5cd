package com.obsatro.navapp;

/**
 * Turns addresses into Routeables and back; no call of it is made yet.
 */
public interface GeoCoder
{
}
