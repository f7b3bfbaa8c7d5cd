package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates JSON Objects from a Service Impl based on the method being called.
 */
public class ReflectionObjectBuilder {

    /** Log Target ID. */
    private static final String TAG = "ReflectionObjectBuilder";

    /**
     * Creates a JSON Object based on the request id, method and args being sent to a Service Impl
     * method.
     *
     * @param requestId
     *            the Request Identifier for the method
     * @param method
     *            the Service Impl method that is being called.
     * @param args
     *            the set of arguments (parameters) contained within the method call.
     * @return the JSON Object for the method name, and relevant arguments passed.
     */
    public static JSONObject packJSONObject(final int requestId, final Method method,
            final Object[] args) {
        if (Log.ENTRY) {
            Log.entry(TAG, "packJSONObject()");
        }
        JSONObject obj = new JSONObject();
        JSONArray arr;
        try {
            final String interfaceName = ReflectionUtils.extractInterfaceNameFromMethod(method);
            obj.put("request-id", requestId);
            obj.put("interface", interfaceName);

            obj.put("method", method.getName());
            int argumentCount = 0;
            arr = new JSONArray();
            final Class[] paramTypes = method.getParameterTypes();

            for (final Class paramClass : paramTypes) {
                // Fewer objects than parameters fails; extra objects are ignored. With zero
                // parameters args is never read, so a null array is accepted.
                if (argumentCount >= args.length) {
                    throw new NavAppInternalException(
                            "Mismatch between number of arguments and objects passed in ("
                                    + argumentCount + "/" + args.length + ")");
                }
                if (ReflectionUtils.isCollectionClass(paramClass)) {
                    final Object objArg = args[argumentCount];
                    if (objArg != null) {
                        final JSONArray collectionArgs = new JSONArray();
                        final Iterator<?> it = ReflectionUtils.getCollectionIterator(objArg);
                        while (it.hasNext()) {
                            final Object objProxy = it.next();
                            final Class type = objProxy.getClass();
                            if (ReflectionUtils.isDataClass(type)) {
                                if (Log.REFLECTION_VERBOSE && Log.V) {
                                    Log.v(TAG, "objProxy [" + type + "] is a Data class");
                                }
                                final InvocationHandler invocationHandler = Proxy
                                        .getInvocationHandler(objProxy);
                                // Only elements backed by DataObjectInvocationHandler are written;
                                // other Data proxies are left out of the collection.
                                if (ReflectionUtils.isDataObjectHandlerClass(invocationHandler
                                        .getClass())) {
                                    // The entry is tagged with the Data interface held by the
                                    // handler rather than the generated proxy class, so the reader
                                    // can load it by name.
                                    final Class dataClass =
                                            ReflectionUtils
                                                    .getDataClassFromHandler(invocationHandler);
                                    addArgumentToArray(collectionArgs, dataClass,
                                            objProxy);
                                }

                            } else if (ReflectionUtils.isPrimitiveWrapper(type)) {
                                if (Log.REFLECTION_VERBOSE && Log.V) {
                                    Log.v(TAG, "> objProxy is a primitive wrapper [" + type + "]");
                                }
                                // Wrappers are tagged with their class name, for example
                                // "java.lang.Integer", which the reader maps back by wrapper
                                // class.
                                addArgumentToArray(collectionArgs, type, objProxy);
                            } else {
                                throw new NavAppInternalException(
                                        "Lost only supports primites or Data derived classes - "
                                                + "check [" + type + "]");
                            }
                        }
                        // The element array becomes this entry's value. The reader takes its text
                        // form and parses it back with new JSONArray.
                        arr.put(createTypeValueObject(
                                ReflectionUtils.getCollectionType(paramClass), collectionArgs));
                    } else {
                        // pass in "null"
                        arr.put(createTypeValueObject(paramClass.getName(), null));
                    }
                } else {
                    addArgumentToArray(arr, paramClass, args[argumentCount]);
                }
                // Advancing once per parameter keeps entries in parameter order, which the reader
                // relies on to resolve the method.
                argumentCount++;
            }

            // "args" is the key ReflectionInvoker reads.
            obj.put("args", arr);
        } catch (final JSONException e) {
            // The object built so far is still returned, possibly without "args", and the reader
            // then fails at getJSONArray("args").
            e.printStackTrace();
        }
        if (Log.EXIT) {
            Log.exit(TAG, "packJSONObject()");
        }
        return obj;
    }

    /**
     * Adds a type/value entry for the argument to the array, according to the kind of its class.
     */
    private static void addArgumentToArray(final JSONArray arr, final Class paramClass,
            final Object o) {
        final String strLog;
        final String paramName = paramClass.getName();
        if (Log.ENTRY) {
            Log.entry(TAG, "addArgumentToArray[" + paramName + "]");
        }

        // Order matters: primitives and String are matched before wrapper classes.
        if (ReflectionUtils.isPrimitiveOrStringClass(paramClass)) {
            strLog = "arg is Primitive, or String";
            addPrimitiveArgumentToArray(arr, paramName, o);
        } else if (ReflectionUtils.isDataClass(paramClass)) {
            strLog = "arg is a Data class";
            addDataClassArgumentToArray(arr, paramName, o);
        } else if (ReflectionUtils.isListenerClass(paramClass)) {
            strLog = "arg is a Listener";
            addListenerArgumentToArray(arr, paramName);
        } else if (ReflectionUtils.isEnumClass(paramClass)) {
            strLog = "arg is an enum[" + paramClass.getName() + "]";
            addEnumArgumentToArray(arr, paramClass, paramName, o);
        } else if (ReflectionUtils.isJsonClass(paramClass)) {
            strLog = "arg is an JSON";
            addJsonClassArgumentToArray(arr, paramName, o);
        } else if (ReflectionUtils.isExceptionClass(paramClass)) {
            strLog = "arg is Exception [" + o + "]";
            addExceptionArgumentToArray(arr, paramName, o);
        } else if (ReflectionUtils.isPrimitiveWrapper(paramClass)) {
            strLog = "arg is a Primitive Object [" + o + "]";
            // Wrappers reuse the JSON path so that a null wrapper becomes a NULL entry.
            addJsonClassArgumentToArray(arr, paramName, o);
        } else {
            throw new NavAppInternalException(
                    "API Only supports primitives, enums, Strings, or Data derived classes - "
                            + "check [" + paramClass.getName() + "]");
        }
        if (Log.REFLECTION_VERBOSE && Log.V) {
            Log.v(TAG, strLog);
        }
    }

    private static void addExceptionArgumentToArray(final JSONArray arr, final String paramName,
            final Object objParam) {
        if (objParam != null) {
            final Exception cause = (Exception) objParam;
            if (Log.V) {
                Log.v(TAG, "Exception type [" + cause.getClass().getName() + "] msg ["
                        + cause.getMessage() + "]");
            }
            arr.put(createExceptionObject(paramName, cause));
        } else {
            // Pass in null
            addListenerArgumentToArray(arr, paramName);
        }
    }

    private static void addJsonClassArgumentToArray(final JSONArray arr, final String paramName,
            final Object objParam) {
        if (objParam != null) {
            addPrimitiveArgumentToArray(arr, paramName, objParam);
        } else {
            // Pass in null
            addListenerArgumentToArray(arr, paramName);
        }
    }

    private static void addEnumArgumentToArray(final JSONArray arr, final Class paramClass,
            final String paramName, final Object o) {
        if (o != null) {
            // The constant is sent by its declared name, which does not depend on toString; the
            // reader looks it up with Enum.valueOf.
            final Object enumType = ((Enum<?>) o).name();
            arr.put(createTypeValueObject(paramName,
                    enumType));
        } else {
            // Pass in null
            addListenerArgumentToArray(arr, paramName);
        }
    }

    /**
     * Adds a null value entry for the given type name.
     */
    private static void addListenerArgumentToArray(final JSONArray arr, final String paramName) {
        // Writes {typeName: NULL}. Every null argument uses this, and listeners always do: the
        // reader rebuilds a listener from the type name alone.
        arr.put(createTypeValueObject(paramName, null));
    }

    private static void addDataClassArgumentToArray(final JSONArray arr, final String paramName,
            final Object o) {
        if (o != null) {
            final Object dataObj = Proxy
                    .getInvocationHandler(o);
            // Every non-null Data argument must be a proxy backed by DataObjectInvocationHandler,
            // or this throws.
            final DataObjectInvocationHandler dataObject = (DataObjectInvocationHandler) dataObj;
            arr.put(createTypeValueObject(paramName, dataObject.getData()));
        } else {
            if (Log.V) {
                Log.v(TAG, "Data derived class [" + paramName + "] is null");
            }
            // Pass in null
            addListenerArgumentToArray(arr, paramName);
        }
    }

    private static void addPrimitiveArgumentToArray(final JSONArray arr, final String paramName,
            final Object o) {
        arr.put(createTypeValueObject(paramName, o));
    }

    /**
     * Creates and returns a JSONObject value based on the object and its type name.
     *
     * @param methodName
     *            the type name of the object.
     * @param obj
     *            the value to represent in JSON.
     * @return the JSON Object representing the value based on the type name and value.
     */
    private static JSONObject createTypeValueObject(final String methodName, final Object obj) {
        final JSONObject typeValue = new JSONObject();

        try {

            if (obj != null) {
                // JSONObject.put with a null value removes the key. NULL keeps the single key the
                // reader requires and reads back as a null argument.
                typeValue.put(methodName, obj);
            } else {
                typeValue.put(methodName, JSONObject.NULL);
            }
        } catch (final JSONException e) {
            throw new NavAppInternalException("JSONException creating type-value object type["
                    + methodName + "] value[" + obj + "]", e);
        }
        return typeValue;
    }

    /**
     * Creates and returns a JSONObject exception value based on the type name and the exception.
     *
     * @param methodName
     *            the type name of the object.
     * @param e
     *            the exception value to represent in JSON.
     * @return the JSON Object representing the exception value.
     */
    private static JSONObject createExceptionObject(final String methodName, final Exception e) {
        JSONObject obj = new JSONObject();
        final JSONObject exceptionValue = new JSONObject();

        try {
            exceptionValue.put("excep_type", e.getClass().getName());
            // A null message or file name removes that key, so "excep_msg" and "fil" can be
            // absent.
            exceptionValue.put("excep_msg", e.getMessage());

            final StackTraceElement[] traceElements = e.getStackTrace();
            // "ste_total" always equals the length of "excep_stack".
            exceptionValue.put("ste_total", traceElements.length);

            final JSONArray jsonArray = new JSONArray();
            for (final StackTraceElement element : traceElements) {
                final JSONObject elementJson = new JSONObject();
                elementJson.put("clz", element.getClassName());
                elementJson.put("met", element.getMethodName());
                elementJson.put("fil", element.getFileName());
                elementJson.put("lin", element.getLineNumber());
                jsonArray.put(elementJson);
            }

            exceptionValue.put("excep_stack", jsonArray);
            obj.put(methodName, exceptionValue);
        } catch (final JSONException jsone) {
            if (Log.E) {
                Log.e(TAG,
                        "Failed creating Exception object for [" + methodName + "] ["
                                + e.getMessage() + "]", jsone);
            }
            // On failure a NULL entry still fills the slot, so argument positions stay aligned.
            obj = createTypeValueObject(methodName, null);
        }
        return obj;
    }

}
