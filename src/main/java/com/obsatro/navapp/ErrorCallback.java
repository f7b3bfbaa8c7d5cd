package com.obsatro.navapp;

/**
 * Receives the errors of a NavAppClient: a failed connection to the NavApp, a service-side error
 * or exception. The client is closed after an error.
 */
public interface ErrorCallback
{
    /**
     * Called on the main thread when the client fails.
     *
     * @param error The error.
     */
    public void onError(NavAppError error);
}
