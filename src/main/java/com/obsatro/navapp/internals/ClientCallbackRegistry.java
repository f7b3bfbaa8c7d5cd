package com.obsatro.navapp.internals;

import android.annotation.SuppressLint;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is a convenience class that handles keeping Callback references
 *
 */
@SuppressLint("UseSparseArrays")
public class ClientCallbackRegistry
{
    private static final String TAG = "ClientCallbackRegistry";

    // private members (implementation)
    private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();
    /**
     * This counter is static, so ids are unique across every registry in the process, not per
     * instance.
     */
    private static int sRequestId = 0;


    /**
     * This type holds a reference to a callback handle
     */
    private static class Callback
    {
        public Callback(final ApiType.Type type, final Object callback)
        {
            if (type == null)
            {
                throw new NavAppInternalException("Callback must have a type");
            }
            if (callback == null)
            {
                throw new NavAppInternalException("Callback must have a callback");
            }
            this.mType = type;
            this.mCallback = callback;
        }

        final ApiType.Type mType;
        final Object       mCallback;
    }

    /**
     * Free up any resources not needed anymore
     */
    void close()
    {
        mCallbacks.clear();
    }

    /**
     * Register a new callback
     *
     * @param apiType The API type of the called method
     * @param callback The callback object
     * @return The request id of the callback
     */
    int registerCallback(final ApiType apiType, final Object callback)
    {
        final ApiType.Type type = apiType.value();

        if (Log.V) Log.v(TAG, "> registerCallback() type["+type+"]");

        if ( ApiType.Type.ONESHOT.equals(type)
          || ApiType.Type.REGISTER.equals(type)
          || ApiType.Type.UNREGISTER.equals(type)
        )
        {
            // getNewRequestId() never returns 0, so 0 marks "no matching callback".
            int requestId = 0;

            if (ApiType.Type.ONESHOT.equals(type))
            {
                // Create and store a new callback
                requestId = getNewRequestId();

                if (Log.V) Log.v(TAG, "  adding oneshot callback requestId["+requestId+"]");

                // Every ONESHOT call gets a fresh id, even with the same listener, so several
                // requests may be pending for one listener.
                mCallbacks.put(requestId, new Callback(type, callback));
            }
            else
            {
                final boolean isUnRegister = ApiType.Type.UNREGISTER.equals(type);

                /**
                 * Register and UnRegister require a bit more work...
                 *   Check if we already have a matching callback. If so then
                 *   just return the requestId (OK for both REGISTER and UNREGISTER)
                 *
                 *   If not the requestId is zero. If it is
                 *   an UNREGISTER then we should throw since obviously it wasn't
                 *   previously registered. Otherwise - so REGISTER - make a new
                 *   requestId and create the Callback object for that. Be sure to
                 *   add it to the mCallbacks map.
                 */
                for (Map.Entry<Integer, Callback> entry : mCallbacks.entrySet())
                {
                    // Matching is by identity, not equals(). Only REGISTER entries match; pending
                    // ONESHOT entries are ignored.
                    if (entry.getValue().mCallback == callback
                      && ApiType.Type.REGISTER.equals(entry.getValue().mType))
                    {
                        requestId = entry.getKey();
                        if (Log.V) Log.v(TAG, "  found existing callback requestId["+requestId+"]");
                        break;
                    }
                }
                // A duplicate REGISTER returns the existing id and adds nothing. An UNREGISTER of
                // an unknown listener throws.
                if (requestId == 0)
                {
                    if (isUnRegister)
                    {
                        throw new IllegalArgumentException("Trying to unregister Listener that hasn't been registered");
                    }
                    requestId = getNewRequestId();
                    if (Log.V) Log.v(TAG, "  adding callback for REGISTER requestId["+requestId+"]");
                    mCallbacks.put(requestId, new Callback(type, callback));
                }
                else if (isUnRegister)
                {
                    if (Log.V) Log.v(TAG, "  removing callback for UNREGISTER requestId["+requestId+"]");
                    // The entry is removed, but the id it had is still returned to the caller.
                    mCallbacks.remove(requestId);
                }
            }
            if (Log.V) Log.v(TAG, "< registerCallback() type["+type+"] requestId["+requestId+"] mCallbacks-size["+mCallbacks.size()+"]");
            return requestId;
        }

        // Only ONESHOT, REGISTER and UNREGISTER are accepted.
        throw new NavAppInternalException("Unkown ApiType["+type+"]");
    }

    /**
     * Get a specific callback. Depending on the type the callback may be removed
     *
     * @param requestId The request id
     * @return The callback object, or null if none is registered
     */
    Object getCallback(final int requestId)
    {
        if (Log.V) Log.v(TAG, "> getCallback() requestId["+requestId+"]");

        Object ret = null;
        final Callback callback = mCallbacks.get(requestId);
        if (callback != null)
        {
            if (Log.V) Log.v(TAG, "  Called API was '" + callback.mType + "'");

            // First check the 'original' type
            if (ApiType.Type.ONESHOT.equals(callback.mType))
            {
                if (Log.V) Log.v(TAG, "  removing ONESHOT callback requestId["+requestId+"]");
                // A ONESHOT entry is dropped on its first reply, so a later reply with the same id
                // gets null. REGISTER entries stay until they are unregistered or close() runs.
                mCallbacks.remove(requestId);
            }
            else if (ApiType.Type.UNREGISTER.equals(callback.mType))
            {
                throw new NavAppInternalException("An 'unregister' API should not reply - callback:" + callback.mCallback.toString());
            }

            if (Log.V) Log.v(TAG, "< getCallback() requestId["+requestId+"] mCallbacks-size["+mCallbacks.size()+"]");

            // Finally assign the callback object
            ret = callback.mCallback;
        }
        return ret;
    }


    /**
     * Get the new request ID counting up and taking care of any
     * wrap arounds when we're running out of ints.
     *
     * @return The new request ID
     */
    private static int getNewRequestId()
    {
        // After Integer.MAX_VALUE (2147483647) the counter wraps to Integer.MIN_VALUE and
        // continues through the negative ids. After -1 it reaches 0, which is skipped to 1, so 0
        // is never issued.
        ++sRequestId;
        if (sRequestId == 0)
        {
            ++sRequestId;
        }
        return sRequestId;
    }


} // ClientCallbackRegistry
