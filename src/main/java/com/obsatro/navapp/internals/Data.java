package com.obsatro.navapp.internals;

/**
 * Marker of the data interfaces whose values travel as JSON objects keyed by getter name.
 */
public interface Data
{
}
