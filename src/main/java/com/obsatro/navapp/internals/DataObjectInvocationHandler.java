package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The InvocationHandler method used for the Data proxies
 *
 */
public class DataObjectInvocationHandler implements InvocationHandler
{
    private static final String TAG = "DataObjectInvocationHandler";
    /**
     * Values are keyed by getter name, for example "getLatitude".
     */
    private final JSONObject mData;
    private final Class  mDataClass;
    private Method[] mMethods = null;

    /**
     * The data object invocation constructor
     *
     * @param dataClass The Data interface to implement
     */
    public DataObjectInvocationHandler(final Class dataClass)
    {
        mData = new JSONObject();
        if (dataClass == null)
        {
            throw new NavAppInternalException("Data object need to have an associated class");
        }
        mDataClass = dataClass;
        if (!ReflectionUtils.isDataClass(mDataClass))
        {
            throw new NavAppInternalException("Data object should be derived from Data class, check [" + dataClass.getName() + "]");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args)
    {
        Object ret = null;
        final String methodName = method.getName();
        if (Log.V) Log.v(TAG, "invoke() [" + methodName + "]");

        // Getters are matched first, so a getter name takes precedence over the Object methods
        // below.
        if (ReflectionUtils.isMethodGetter(methodName))
        {
            ret = invokeMethodGetter(method, methodName);
        }
        else if (methodName.equals("toString"))
        {
            ret = mData.toString();
        }
        else if (methodName.equals("equals"))
        {
            ret = isSame(args[0]);
        }
        else if (methodName.equals("hashCode"))
        {
             ret = getUid();
        }
        else if (ReflectionUtils.isMethodSetter(methodName))
        {
            // The setter name becomes the getter key by replacing its first character, for example
            // "setLatitude" becomes "g" + "etLatitude", which is "getLatitude".
            setter("g" + methodName.substring(1), args[0]);
        }
        else
        {
            throw new NavAppInternalException("Can't find implementation for [" + methodName + "]");
        }
        return ret;
    }

    /**
     * Missing values fall back to defaults: 0 for numbers, '\0' for char, false for boolean, and
     * null for reference types.
     */
    private Object invokeMethodGetter(final Method method, final String methodName)
    {
        final String type = method.getReturnType().getName();
        if (type.equals("float"))
        {
            // Float is stored as a double by JSON, so it is read with optDouble and narrowed.
            return (float) mData.optDouble(methodName, 0.0f);
        }
        else if (type.equals("byte"))
        {
            return (byte) mData.optInt(methodName, 0);
        }
        else if (type.equals("short"))
        {
            return (short)mData.optInt(methodName, 0);
        }
        else if (type.equals("char"))
        {
            String val = mData.optString(methodName, "");
            if ( val != null
                  && val.length() > 0
                )
            {
                return val.charAt(0);
            }
            else
            {
               return '\0';
            }
        }
        else if (type.equals("boolean"))
        {
            final Object result = mData.opt(methodName);
            return (result != null) ? result : false;
        }
        else
        {
            final Object res = mData.opt(methodName);
            if (res == null && type.equals("long"))
            {
                return 0L;
            }
            if (res == null && type.equals("double"))
            {
                return 0.0d;
            }
            // A primitive return type without a stored value gets 0, and a reference type gets
            // null.
            return (res != null) ? res : ReflectionUtils.isTypeNamePrimitive(type) ? 0 : res;
        }
    }

    /**
     * Stores the value under the given getter name; "uid" sets the uid of the object
     *
     * @param getterName Name of the getter
     * @param argument The value to store
     */
    public void setter(final String getterName, final Object argument)
    {
        if (ReflectionUtils.isMethodGetter(getterName))
        {
            // The key must name a method declared on mDataClass itself. getDeclaredMethods() does
            // not list methods inherited from superinterfaces.
            boolean isMark = checkIfMethodExist(getterName);
            if (!isMark)
            {
                throw new NavAppInternalException("Method [" + getterName + "] does not exist");
            }

            try
            {
                // With org.json, putting a null value removes the key, so the getter falls back to
                // its default.
                mData.put(getterName, argument);
            }
            catch (final JSONException e)
            {
                throw new NavAppInternalException("JSONException when calling setter[" + getterName + "] arg[" + argument + "]", e);
            }
        }
        else if (getterName.equals("uid"))
        {
            // The argument must be an Integer, or this cast throws.
            ReflectionUtils.addUidToDataObject(mData, (Integer) argument);
        }
        else
        {
            throw new NavAppInternalException("Should be called with getter name [" + getterName + "]");
        }
    }

    /**
     * Create the proxy for the supplied dataClass interface
     *
     * @return The proxy instance
     */
    public Object createProxyInstance()
    {
        // Every call returns a new proxy, but all of them share this handler and its mData.
        return Proxy.newProxyInstance(mDataClass.getClassLoader()
                                     ,new Class[]{mDataClass}
                                     ,this
                                     );
    }
    /**
     * Retrieve the uid of the data object
     * @return uid
     */
    public int getUid()
    {
       // This returns 0 when no uid has been set.
       return mData.optInt("uid");
    }

    /**
     * The data class
     * @return The data class
     */
    Class getDataClass()
    {
       return mDataClass;
    }

    /**
     * The internal JSONObject
     *
     * @return internal object
     */
    JSONObject getData()
    {
        return mData;
    }

    /**
     * Checks if the method exist in the loaded class
     *
     * @param methodName Name of the method
     * @return true if the method exists in the class
     */
    private boolean checkIfMethodExist(String methodName)
    {
        if (methodName.equals("uid"))
        {
            return true;
        }
        if (mMethods == null)
        {
            // The declared methods are looked up once and cached for later setter calls.
            mMethods = mDataClass.getDeclaredMethods();
        }

        for (final Method m : mMethods)
        {
            if (methodName.equals(m.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if two dataObject are the same. Compares internal uids if not 0; else compares
     * internal objects
     *
     * @param arg other Object to compare
     * @return true if both objects are the same
     */
    private boolean isSame(final Object arg)
    {
        boolean bret = false;
        if (arg != null && Proxy.isProxyClass(arg.getClass()))
        {
            final Class klass = DataObjectInvocationHandler.class;
            // The argument must be a proxy instance, otherwise getInvocationHandler throws
            // IllegalArgumentException.
            final InvocationHandler handler = Proxy.getInvocationHandler(arg);
            if (klass.isAssignableFrom(handler.getClass()))
            {
                bret = false;
                final DataObjectInvocationHandler other = (DataObjectInvocationHandler) handler;
                int uid = mData.optInt("uid");
                // When this object has a uid, only the uids are compared and all other fields are
                // ignored. A uid of 0 falls back to a field-by-field comparison.
                if (uid != 0)
                {
                    return (uid == other.getUid()) ? true : false;
                }
                else
                {
                    // New proxies are made over both handlers, so the comparison works through the
                    // Data interface.
                    Data thisObject = (Data) createProxyInstance();
                    Data otherObject = (Data) other.createProxyInstance();
                    return ReflectionUtils.compareTwoDataObjects(thisObject, otherObject);
                }
            }
        }
        return bret;
    }
}
