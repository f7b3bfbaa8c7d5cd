package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;

/**
 * Sends request messages to the NavApp and hands the replies to one callback.
 */
public interface RequestClient
{
    /** Connects to the NavApp. */
    void init();

    /** Disconnects; later requests are dropped. */
    void close();

    /** Sets the only callback of this client. */
    void registerClientRequestCallback(ClientRequestCallback callback);

    /** Sends one request. */
    void serviceRequest(ApiMessage request);

    /**
     * Receives the replies, and the failure of the client.
     */
    interface ClientRequestCallback
    {
        void onReply(ApiMessage reply);

        void onError();
    }
}
