/*
 * Turns calls on a dynamic listener proxy into JSON messages tagged with the client request id,
 * and hands each message to a ProxyCallbackListener. toString, equals and hashCode are answered
 * locally instead, so the proxy can be printed, compared and kept in hash-based collections. A
 * proxy's identity is the pair of its listener interface type and its request id, and equals and
 * hashCode both use exactly that pair so they stay consistent. Every forwarded call returns null
 * to its caller.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * Invocation handler for listener proxies. Method-calls are serialized to JSON and
 * passed on to the proxy callback listener.
 */
public class ListenerInvocationHandler implements InvocationHandler
{
    /**
     * The listener interface the proxy stands for; one half of the proxy's identity in equals,
     * hashCode and toString.
     */
    private final Class mTypeClass;
    /**
     * Written into every packed message and forms the other half of the proxy's identity.
     */
    private final int mClientRequestId;
    private final ProxyCallbackListener mProxyCallbackListener;

    private static final String TAG = "ListenerInvocationHandler";

    public ListenerInvocationHandler(final int clientRequestId, final ProxyCallbackListener proxyCallbackListener,
            final Class typeClass)
    {
        mClientRequestId = clientRequestId;
        mProxyCallbackListener = proxyCallbackListener;
        mTypeClass = typeClass;
    }

    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args)
    {
        final String methodName = method.getName();
        if (Log.V)
        {
            Log.v(TAG, "invoke m[" + methodName + "]");
        }

        Object result = null;

        if (methodName.equals("toString"))
        {
            result = invokeToString();
        }
        else if (methodName.equals("equals"))
        {
            result = invokeEquals(args);
        }
        else if (methodName.equals("hashCode"))
        {
            result = invokeHashCode();
        }
        else
        {
            // Any other method is packed with the request id, the method and its arguments into
            // JSON, sent on as an ApiMessage string, and the caller gets null back.
            final JSONObject json = ReflectionObjectBuilder.packJSONObject(mClientRequestId, method, args);

            final ApiMessage apiMsg = new ApiMessage(json.toString());
            mProxyCallbackListener.onReady(apiMsg);
        }
        return result;
    }

    /**
     * Follows the usual 17/31 scheme over the same two fields equals compares, so equal proxies
     * hash alike; for example, request id 5 gives 31 * 17 + 5 = 532 before the type's string hash
     * is mixed in, and overflow simply wraps.
     */
    private Object invokeHashCode()
    {
        final int prime = 31;
        int result = 17;
        result = prime * result + mClientRequestId;
        result = prime * result + mTypeClass.toString().hashCode();
        return result;
    }

    /**
     * args[0] is the object passed to equals on the proxy. The type check compares Class
     * references, so the same interface loaded by two class loaders counts as different.
     */
    private Object invokeEquals(final Object[] args)
    {
        // The argument must be another listener proxy. Null, non-proxies and proxies with
        // other handler types are not equal.
        if (args[0] == null || !Proxy.isProxyClass(args[0].getClass())
                || !(Proxy.getInvocationHandler(args[0]) instanceof ListenerInvocationHandler))
        {
            return false;
        }
        // The cast is safe here because the checks above confirmed the handler type.
        final ListenerInvocationHandler h = (ListenerInvocationHandler) Proxy.getInvocationHandler(args[0]);

        if (mTypeClass != h.mTypeClass)
        {
            if (Log.V)
            {
                Log.v(TAG, "not equal (different class-types)");
            }
            return false;
        }
        if (mClientRequestId != h.mClientRequestId)
        {
            if (Log.V)
            {
                Log.v(TAG, "not equal (different request-ids)");
            }
            return false;
        }
        if (Log.V)
        {
            Log.v(TAG, "objects are equal");
        }
        return true;
    }

    private Object invokeToString()
    {
        return "ListenerInvocationHandler type[" + mTypeClass.getName() + "] requestId[" + mClientRequestId + "]";
    }

}
