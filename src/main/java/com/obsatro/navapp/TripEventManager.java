package com.obsatro.navapp;

/**
 * Gives the events of the active trip; no call of it is made yet.
 */
public interface TripEventManager
{
}
