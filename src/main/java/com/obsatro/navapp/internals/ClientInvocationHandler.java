/*
 * Turns calls on a NavAppClient manager proxy into service requests, and service replies back into
 * listener calls. invoke answers toString, equals and hashCode locally. Any other method has its
 * first listener argument registered in ClientCallbackRegistry under the method's ApiType; the
 * returned request id is packed with the arguments into JSON and sent through the RequestClient.
 * onReply reads the request id from the reply, looks the listener up and invokes it by reflection.
 * close and onError share mClosed, so teardown runs once, and afterwards invoke sends nothing.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The InvocationHandler method for the NavAppClient proxy
 *
 */
public class ClientInvocationHandler implements RequestClient.ClientRequestCallback, InvocationHandler
{

    // private type and vars
    private static final String  TAG             = "ClientInvocationHandler";

    private final ClientCallbackRegistry mCallbackRegistry;
    private final RequestClient          mServiceClient;
    /**
     * Set by whichever of close or onError runs first; getAndSet makes the teardown body run at
     * most once.
     */
    private final AtomicBoolean          mClosed = new AtomicBoolean(false);

    private final Map             mListenerCheckDone = new HashMap<Method, Boolean>();

    /**
     * Constructor
     *
     * @param context The context given to the API
     * @param clientCallback The error callback given to the API
     */
    public ClientInvocationHandler(final Context context, final ErrorCallback clientCallback)
    {
        mCallbackRegistry = new ClientCallbackRegistry();
        mServiceClient = new ApiServiceClient(context, clientCallback);
        mServiceClient.init();
        mServiceClient.registerClientRequestCallback(this);
    }

    /**
     * Constructor taking an existing service client
     *
     * @param client the service client
     */
    public ClientInvocationHandler(final RequestClient client)
    {
        mCallbackRegistry = new ClientCallbackRegistry();
        // Unlike the other constructor, init is not called on a client passed in here; it is only
        // registered for replies.
        mServiceClient = client;
        mServiceClient.registerClientRequestCallback(this);
    }

    /**
     * Close down this handler.
     */
    public void close()
    {
        // If onError has already set the flag, this call does nothing, so the service client is
        // left as it is.
        if (!mClosed.getAndSet(true))
        {
            mServiceClient.close();
            mCallbackRegistry.close();
        }
    }

    /**
     * The invoke method of the Java VM InvocationHandler
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args)
    {
        Object result = null;
        final String methodName = method.getName();
        if (methodName.equals("toString"))
        {
            // The proxy's name is the NavAppClient getter return type it implements, for example
            // the TripManager interface name.
            result = getInterfaceNameFromProxy(proxy.getClass());
        }
        else if (methodName.equals("equals"))
        {
            // Equality is proxy identity only.
            result = (args[0] == proxy);
        }
        else if (methodName.equals("hashCode"))
        {
            // The hash comes from the interface name, so proxies for the same interface share a
            // hash; this stays consistent with identity equality.
            result = (527 + getInterfaceNameFromProxy(proxy.getClass()).hashCode());
        }
        else if (!mClosed.get()) // Only if we're not already closed...
        {
            Object listener = null;

            // Go through all arguments to find the first listener.
            for (Object arg : (args == null ? new Object[0] : args))
            {
                // Null arguments are skipped, so a null listener ends in the exception below. For
                // planTrip(destination, waypoints, listener) the third argument is picked.
                if (arg != null && ReflectionUtils.isListenerClass(arg.getClass()))
                {
                    listener = arg;
                    break;
                }
            }
            if (listener == null)
            {
                throw new IllegalArgumentException("Listener must not be null");
            }

            if (!method.isAnnotationPresent(ApiType.class))
            {
                throw new NavAppInternalException("API (" + methodName + ") is not annotated with an ApiType");
            }

            final ApiType apiType = method.getAnnotation(ApiType.class);

            // ONESHOT and first-time REGISTER calls get a new id. A repeat REGISTER or an
            // UNREGISTER reuses the stored id. An UNREGISTER of an unknown listener throws before
            // anything is sent.
            final int requestId = mCallbackRegistry.registerCallback(apiType, listener);

            // The request id travels in the message so the reply can be matched back to this
            // listener.
            final JSONObject apiMessage = ReflectionObjectBuilder.packJSONObject(requestId, method, args);

            if (Log.D) Log.d(TAG, "serviceRequest for m["+methodName+"] requestId["+requestId+"]");

            mServiceClient.serviceRequest(new ApiMessage(apiMessage.toString()));
        }

        // Stays null for manager methods, which return void, including every call made after
        // closing.
        return result;
    }

    /**
     * See super doc
     */
    @Override
    public void onReply(final ApiMessage apiMessage)
    {
        final JSONObject jsonArgs  = apiMessage.getObject();
        final int        requestId = ReflectionUtils.getRequestId(jsonArgs);

        if (Log.D) Log.d(TAG, "onReply requestId["+requestId+"]");

        try
        {
            // ONESHOT entries are removed here, so each one-shot listener gets a single reply,
            // while REGISTER entries stay for repeated notifications.
            final Object callback = mCallbackRegistry.getCallback(requestId);

            if (callback != null)
            {
                try
                {
                    ReflectionInvoker.invokeReply(jsonArgs, callback);
                }
                catch (final Throwable e)
                {
                    if( ReflectionUtils.isInternalException(e.getClass()) && Log.E )
                    {
                        Log.e(TAG, "Internal Error when invoking Reply", e);
                    }

                    throw ReflectionUtils.createExceptionForInvokeError(e, jsonArgs,callback.getClass().getName());
                }
            }
            else
            {
                // Reached when the id is unknown, such as after close cleared the registry or when
                // a one-shot was already answered.
                if (Log.E) Log.e(TAG, "  received reply without a client callback registered requestId["+requestId+"]");

                if( Log.JSON && Log.D)
                {
                    ReflectionUtils.dumpObject(TAG, jsonArgs);
                }
            }

        }
        catch (IllegalArgumentException e)
        {
            // Only IllegalArgumentException is swallowed here; other exceptions reach the
            // RequestClient caller.
            e.printStackTrace();
        }
    }

    /**
     * See super doc
     */
    @Override
    public void onError()
    {
        if (!mClosed.getAndSet(true))
        {
            // Unlike close, this clears the callbacks without closing the service client.
            mCallbackRegistry.close();
        }
    }


    /**
     * Returns the name of the interface returned by a {@link NavAppClient}
     * method that the given class implements
     *
     * @param klass The class
     * @return The interface name
     */
    private static String getInterfaceNameFromProxy(final Class klass)
    {
        // Returns the first getter whose return type the proxy class implements, and throws if no
        // getter matches.
        final Method[] internalInterfaceMethods = NavAppClient.class.getMethods();
        for (Method m : internalInterfaceMethods)
        {
            final Class<?> retClass = m.getReturnType();
            if (retClass.isAssignableFrom(klass))
            {
                return retClass.getName();
            }
        }

        throw new NavAppInternalException("NavAppClient does not have a method to return a '" + klass.getName() + "'");
    }

    /**
     * Checks if the method has a listener to be unpacked.
     *
     * @param method method to check
     * @return true if the method has a listener
     */
    private static boolean checkIfMethodHasListener(final Method method)
    {
        for (Class klass : method.getParameterTypes())
        {
            if (ReflectionUtils.isListenerClass(klass))
            {
                return true;
            }
        }
        return false;
    }
}
