package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;

/**
 * Receives the messages that a listener proxy packs from the calls made on it.
 */
public interface ProxyCallbackListener
{
    void onReady(ApiMessage message);
}
