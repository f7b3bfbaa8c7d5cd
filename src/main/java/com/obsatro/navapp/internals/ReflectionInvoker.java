package com.obsatro.navapp.internals;

import com.obsatro.navapp.Build;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for invoking the methods defined in the interface.
 */
public class ReflectionInvoker {

    /**
     * Class name.
     */
    private static final String TAG = "ReflectionInvoker";

    /**
     * Invokes an implementation method based on the contents of the json object
     * received.
     *
     * @param objClient
     *            The client's object
     * @param json
     *            the JSON Object containing the RequestMethod and parameters to
     *            invoke the method with.
     * @param objService
     *            the Service Object handed to any listener handlers created for the arguments.
     * @throws JSONException
     *             if the JSON object is invalid
     */
    public static void invokeRequest(
            final Object objClient,
            final JSONObject json,
            final Object objService) throws JSONException {

        // A missing interface name fails here, before any lookup is attempted.
        final String interfaceName = ReflectionUtils.getInterfaceName(json);
        if (interfaceName == null) {
            throw new NavAppInternalException("Interface name not defined in JSON data.");
        }
        if (Log.D) {
            Log.d(TAG, "invokeRequest interface[" + interfaceName + "] method["
                    + ReflectionUtils.getMethodName(json) + "]");
        }
        final Object objRequest = ReflectionUtils.getInterfaceImplFromObject(objClient,
                interfaceName);

        if (objRequest == null) {
            throw new NavAppInternalException("NavAppClientImpl doesn't have a method to return a ["
                    + interfaceName + "]");
        }
        // The method is looked up on the class named from the impl package plus the interface's
        // simple name, but invoked on objRequest.
        invokeRequest(objRequest, ReflectionUtils.constructFullClassNameImpl(
                "com.obsatro.navui.sigapikit.impl", ReflectionUtils.extractClassName(interfaceName)),
                json, objService);
    }

    public static void invokeRequest(
            final Object objCurrRequest, // the current request
                                         // pointed to by the Interface
            final String interfaceImplName,
            final JSONObject json,
            final Object objService) throws JSONException {
        if (Log.D) {
            Log.d(TAG, "invokeRequest interfaceImpl[" + interfaceImplName + "] method["
                    + ReflectionUtils.getMethodName(json) + "]");
        }
        final Class interfaceImplClass = ReflectionUtils.getClassFromName(interfaceImplName);

        // An "args" array is required even for methods with no parameters; a missing one throws
        // JSONException.
        final JSONArray args = json.getJSONArray("args");
        final int requestId = ReflectionUtils.getRequestId(json);
        // Parameter types come from the type names in args, so the sender's type names must
        // exactly match the declared parameter types.
        final Method method = getInterfaceMethod(interfaceImplClass, json, args);
        final Object[] paramObjects = createArgumentArray(args, requestId, objService,
                false);
        ReflectionUtils.invokeMethod(method, objCurrRequest, paramObjects);
    }

    /**
     * Invokes a method on the callback object based on the contents of the json
     * object received.
     *
     * @param json
     *            the JSON Object containing the information to invoke.
     * @param callbackObj
     *            the callback Object to invoke the method on.
     * @throws JSONException
     *             if the JSON object is invalid
     */
    static void invokeReply(final JSONObject json, final Object callbackObj) throws JSONException {
        final String interfaceName = ReflectionUtils.getInterfaceName(json);
        if (Log.D) {
            Log.d(TAG, "invokeReply interface[" + interfaceName + "] method["
                    + ReflectionUtils.getMethodName(json) + "]");
        }
        final Class interfaceClass = ReflectionUtils.getClassFromName(interfaceName);

        final JSONArray args = json.getJSONArray("args");
        final int requestId = ReflectionUtils.getRequestId(json);
        Method method;
        try {
            method = getInterfaceMethod(interfaceClass, json, args);
        } catch (final NavAppInternalException e1) {
            // we can't find the method!
            if (NoSuchMethodException.class.isAssignableFrom(e1.getCause().getClass())) {
                if (Log.W) {
                    Log.w(TAG, "invokeReply method[" + ReflectionUtils.getMethodName(json)
                            + "] on interface[" + interfaceName
                            + "] NOT found - client is compiled against a different SDK version ["
                            + Build.Version.SDK_VERSION + "]");
                }
                // The reply is dropped with only a warning, so a peer whose interface has extra
                // callback methods does not fail the whole reply.
                return;
            }
            throw e1;
        }

        // Replies pass no service object, so listener arguments inside a reply get a handler with
        // a null service.
        final Object[] paramObjects = createArgumentArray(args, requestId, null, true);

        if (Log.REFLECTION_VERBOSE && Log.V) {
            Log.v(TAG, "casting mCallback [" + callbackObj.getClass().getName()
                    + "] to listenerClass ["
                    + interfaceClass.getName() + "]");
        }
        // Fails with ClassCastException before the call if the callback does not implement the
        // named interface.
        final Object castedCallback = interfaceClass.cast(callbackObj);
        ReflectionUtils.invokeMethod(method, castedCallback, paramObjects);
    }

    private static Object[] createArgumentArray(
            final JSONArray args,
            final int requestId,
            final Object objService,
            final boolean isReply) {
        if (Log.ENTRY) {
            Log.entry(TAG, "createArgumentArray");
        }
        final List<Object> objList = new ArrayList<Object>();
        try {
            if (Log.REFLECTION_VERBOSE && Log.V) {
                Log.v(TAG, "   creating arguments arrayLen[" + args.length() + "]");
            }
            parseJsonArgumentsIntoList(args, requestId, objService, objList, isReply);
        } catch (final JSONException e) {
            throw new NavAppInternalException("JSONException when creating argument array", e);
        }
        if (Log.EXIT) {
            Log.exit(TAG, "createArgumentArray");
        }
        // Array order follows the JSON "args" order, which must match the parameter order of the
        // method resolved from those same args.
        return objList.toArray();
    }

    /**
     * Converts each single-key type/value entry of the JSON argument array into an object
     * and adds it to the list.
     */
    private static void parseJsonArgumentsIntoList(
            final JSONArray args,
            final int requestId,
            final Object objService,
            final List<Object> objList,
            final boolean isReply)
            throws JSONException {
        final int len = args.length();
        for (int i = 0; i < len; i++) {
            final JSONObject arg = args.getJSONObject(i);

            final Iterator<?> it = arg.keys();
            if (!it.hasNext()) {
                throw new NavAppInternalException("Malformatted JSONObject");
            }
            // Only the first key is read: each argument is a one-entry object of type name to
            // value. Further keys are ignored.
            final String type = String.valueOf(it.next());
            Object o = null;
            if (ReflectionUtils.isListener(type)) {
                // A listener is rebuilt from its type name alone; any value sent with it is
                // ignored. The proxy routes calls back through objService under this requestId.
                o = createListenerInvocationHandler(type, requestId, objService);
            } else {
                final Object obj = arg.opt(type);
                if (obj == null) {
                    throw new NavAppInternalException(
                            "Malformatted JSONObject - NO value found for type[" + type + "]");
                }
                // is this a null object - i.e. client sent in "null" for
                // argument
                if (JSONObject.NULL.equals(obj)) {
                    if (Log.REFLECTION_VERBOSE && Log.V) {
                        Log.v(TAG, "setting arg to null");
                    }
                    o = null;

                } else {
                    // optString returns the text form of non-string values, so a number like 5
                    // arrives as "5" and is reparsed by the declared type.
                    final String val = arg.optString(type, null);
                    if (val == null) {
                        throw new NavAppInternalException("No value for type[" + type
                                + "] in JSON data.");
                    }
                    o = createObjectFromJson(type, val, isReply);
                }
            }
            objList.add(o);
        }
    }

    /**
     * Creates an object of the named type from its JSON string value.
     *
     * @param type
     *            the name of the type to create.
     * @param val
     *            the string value.
     * @param isReply
     *            whether the value belongs to a reply.
     * @return the created object.
     * @throws JSONException
     *             if the value is not valid JSON.
     */
    private static Object createObjectFromJson(final String type, final String val,
            final boolean isReply)
            throws JSONException {
        final Object o;
        final String typeDebugMsg;
        // Checks run in this order and the first match wins. Null values never reach this method.
        final Class dataClass = ReflectionUtils.getClassFromName(type);
        if (ReflectionUtils.isPrimitiveOrStringClass(dataClass)) {
            typeDebugMsg = "    found Primitive type[" + type + "]";
            o = createPrimitiveObjectFromName(type, val);
        } else if (ReflectionUtils.isDataClass(dataClass)) {
            typeDebugMsg = "    found Data derived class type[" + type + "]";
            o = createDataObject(dataClass, val, isReply);
        } else if (ReflectionUtils.isCollectionClass(dataClass)) {
            typeDebugMsg = "    found Collection type[" + type + "]";
            o = createCollectionObjectFromName(dataClass, val, isReply);

        } else if (ReflectionUtils.isEnumClass(dataClass)) {
            typeDebugMsg = "    found enum of type[" + dataClass.getName() + "]";
            o = createEnumObjectFromName(dataClass, val);
        } else if (ReflectionUtils.isJsonClass(dataClass)) {
            typeDebugMsg = "    found JSON class type[" + type + "]";
            o = createJsonObjectFromName(type, val);
        } else {
            throw new NavAppInternalException("Not supported type[" + type + "]");
        }
        if (Log.REFLECTION_VERBOSE && Log.V) {
            Log.v(TAG, typeDebugMsg);
        }
        return o;
    }

    private static Object createJsonObjectFromName(
            final String type,
            final String val) throws JSONException {
        if (Log.D) {
            Log.d(TAG, "type[" + type + "] value[" + val + "]");
        }
        return new JSONObject(val);
    }

    private static Object createEnumObjectFromName(final Class dataClass, final String val) {
        // The name must match a constant exactly, case included. Otherwise
        // IllegalArgumentException is thrown unwrapped.
        return Enum.valueOf(dataClass, val);
    }

    /**
     * Creates a collection of the given class from a JSON array of single-key type/value
     * entries.
     */
    private static Object createCollectionObjectFromName(
            final Class dataClass,
            final String val,
            final boolean isReply) throws JSONException {
        final Object objCollection = ReflectionUtils.createCollection(dataClass);
        final JSONArray jsonArray = new JSONArray(val);
        final int lenDataClass = jsonArray.length();
        for (int j = 0; j < lenDataClass; j++) {
            final JSONObject dataObject = jsonArray.getJSONObject(j);
            final Iterator<?> it = dataObject.keys();
            if (!it.hasNext()) {
                throw new NavAppInternalException("Malformatted JSONObject");
            }
            final String dataClassType = String.valueOf(it.next());
            final Class proxyClass = ReflectionUtils.getClassFromName(dataClassType);
            final Object obj = dataObject.opt(dataClassType);
            if (obj == null) {
                throw new NavAppInternalException(
                        "Malformatted JSONObject - NO value found for type[" + dataClassType
                                + "]");
            }

            Object objProxy = null;

            if (JSONObject.NULL.equals(obj)) {
                if (Log.REFLECTION_VERBOSE && Log.V) {
                    Log.v(TAG, "setting obj to null");
                }
                objProxy = null;
            } else {
                // Non-string values come back as text, as in the argument list, and are parsed per
                // element type.
                final String dataClassVals = dataObject.optString(dataClassType, null);
                if (Log.REFLECTION_VERBOSE && Log.V) {
                    Log.v(TAG, "    getting paramType[" + dataClassType + "] val[" + dataClassVals
                            + "]");
                }
                // Primitive names such as "int" are checked before wrapper classes such as
                // java.lang.Integer; each uses its own parser.
                if (ReflectionUtils.isPrimitiveOrStringClass(proxyClass)) {
                    objProxy = createPrimitiveObjectFromName(dataClassType, dataClassVals);
                } else if (ReflectionUtils.isDataClass(proxyClass)) {
                    objProxy = createDataObject(proxyClass, dataClassVals, isReply);
                } else if (ReflectionUtils.isPrimitiveWrapper(proxyClass)) {
                    objProxy = createPrimitiveObjectFromWrapper(proxyClass, dataClassVals);
                } else {
                    throw new NavAppInternalException("Not supported type[" + dataClassType
                            + "] for Collection");
                }

            }
            // Null elements are added as null, not skipped.
            ReflectionUtils.addObjectToCollection(objCollection, objProxy);
        }
        return objCollection;
    }

    /**
     * Create a listener invocation handler object based on the listener
     * type, and the request Id.
     *
     * @param listenerInterface
     *            the String type of the listener interface to proxy.
     * @param requestId
     *            the Request ID to create the invocation handler.
     * @param objService
     *            the Service Impl object to invoke the request on
     * @return an Object representing an invocation handler.
     */
    static Object createListenerInvocationHandler(
            final String listenerInterface,
            final int requestId,
            final Object objService) {
        if (Log.ENTRY) {
            Log.entry(TAG, "createListenerInvokationHandler [" + listenerInterface + "]");
        }

        final Class<?> listenerHandlerClass =
                ReflectionUtils
                        .getClassFromName("com.obsatro.navapp.internals.ListenerInvocationHandler");
        final Class proxyCallbackClass =
                ReflectionUtils.getClassFromName("com.obsatro.navapp.internals.ProxyCallbackListener");
        try {
            // getConstructor finds only a public (int, ProxyCallbackListener, Class) constructor.
            // Its absence surfaces as a wrapped NoSuchMethodException.
            final Constructor constructor = listenerHandlerClass.getConstructor(int.class,
                    proxyCallbackClass,
                    Class.class);
            final Class<?> listenerClass = ReflectionUtils.getClassFromName(listenerInterface);
            // objService must be a ProxyCallbackListener or null. Otherwise newInstance throws
            // IllegalArgumentException, wrapped below.
            final Object objInvocationHandler = constructor.newInstance(requestId, objService,
                    listenerClass);
            final Class[] proxyInterfaces = new Class[] {listenerClass
            };
            // The proxy implements only the listener interface and is defined in that interface's
            // class loader.
            return Proxy.newProxyInstance(listenerClass.getClassLoader(),
                    proxyInterfaces, (InvocationHandler) objInvocationHandler);
        } catch (final NoSuchMethodException e) {
            throw new NavAppInternalException(e);
        } catch (final IllegalArgumentException e) {
            throw new NavAppInternalException(e);
        } catch (final InstantiationException e) {
            throw new NavAppInternalException(e);
        } catch (final IllegalAccessException e) {
            throw new NavAppInternalException(e);
        } catch (final InvocationTargetException e) {
            throw new NavAppInternalException(e);
        }
    }

    /**
     * Creates and returns a Data object from the JSON value passed in.
     *
     * @param paramType
     *            the paramType of the Data object retrived.
     * @param params
     *            the string representation of the Data object to create.
     * @return the Data object retrieved.
     * @throws NavAppInternalException
     *             if the Data string is not valid.
     */
    private static Object createDataObject(final Class paramType, final String params,
            final boolean isReply) {

        // Create a Data object that handles the JSON obj
        final DataObjectInvocationHandler dataObjectImpl =
                new DataObjectInvocationHandler(paramType);

        // Create a new Data proxy object for the param type.
        final Object dataObject = Proxy
                .newProxyInstance(paramType.getClassLoader(),
                        new Class[] {
                                paramType
                        }, dataObjectImpl);

        // Retrieve all the properties out of the JSON object
        try {
            // Values are set on the handler after the proxy exists; the proxy reads through the
            // handler, so they are visible to callers.
            final JSONObject obj = new JSONObject(params);
            final Iterator<?> iter = obj.keys();
            while (iter.hasNext()) {
                final String key = (String) iter.next();

                try {
                    final Object objProp = obj.get(key);
                    // "uid" goes straight into the handler without a getter lookup, so a Data
                    // interface needs no uid() method.
                    if ("uid".equals(key)) {
                        dataObjectImpl.setter(key, objProp);
                        // Nothing to do; create the Data object with a UID
                    } else {
                        // Every other key must name a public no-argument method on paramType,
                        // inherited ones included. Its return type decides how the value is
                        // converted.
                        final java.lang.reflect.Method method = paramType.getMethod(key);
                        final Class type = method.getReturnType();
                        if (ReflectionUtils.isDataClass(type)) {
                            // Nested Data and collection values must arrive as strings holding
                            // JSON. A nested JSONObject here fails the String cast.
                            final Object childDataObject = createDataObject(type,
                                    (String) objProp, isReply);
                            dataObjectImpl.setter(key, childDataObject);
                        } else if (ReflectionUtils.isCollectionClass(type)) {
                            final Object list = createListOfDataObjects(method,
                                    (String) objProp, isReply);
                            dataObjectImpl.setter(key, list);
                        } else {
                            dataObjectImpl.setter(key, objProp);
                        }
                    }
                } catch (final NoSuchMethodException e) {
                    // Requests reject unknown keys. Replies only log and skip them, so reply data
                    // with extra fields still builds.
                    if (!isReply) {
                        throw new NavAppInternalException("Can't find method[" + key
                                + "] in class[" + paramType.getName() + "]");
                    }
                    if (Log.I) {
                        Log.i(TAG, "Can't find method[" + key + "] in class[" + paramType.getName()
                                + "] in a reply");
                    }

                } catch (final JSONException e) {
                    throw new NavAppInternalException(
                            "Failed to get value for type[" + key + "]", e);
                }
            }
        } catch (final JSONException e) {
            throw new NavAppInternalException("Can't create JSONObject from value[" + params
                    + "]", e);
        }

        return dataObject;
    }

    /**
     * Creates a List or Set collection of Data Objects based on the parsed JSON array and the
     * paramType passed in.
     *
     * @param method
     *            the method of the parameter of the Data objects to be retrieved.
     * @param val
     *            the string representation of the Data object in the list.
     * @return the List or Set of Data objects retrieved.
     * @throws JSONException
     *             if the Data strings are not valid.
     */
    private static Object createListOfDataObjects(
            final java.lang.reflect.Method method, final String val, final boolean isReply)
            throws JSONException {
        final JSONArray jsonArray = new JSONArray(val);
        final Type type = method.getGenericReturnType();
        if (!(type instanceof ParameterizedType)) {
            throw new NavAppInternalException("Not supported collection [" + method.getName()
                    + "]." + " Only collections of Data objects are supported.");
        }

        final ParameterizedType genericListType = (ParameterizedType) type;
        // Only the first type argument is used, and it must be a plain class. For example, List<X>
        // gives X; a wildcard fails this cast.
        final Class dataObjType = (Class) genericListType.getActualTypeArguments()[0];
        if (!ReflectionUtils.isDataClass(dataObjType)) {
            throw new NavAppInternalException("Not supported collection ["
                    + dataObjType.getName() + "]." + " Only collections of Data objects are "
                    + "supported.");
        }

        // as far as the type information is concerned,
        // a List is equivalent to a Set
        Object collection = ReflectionUtils.createCollection(method.getReturnType());

        for (int i = 0; i < jsonArray.length(); i++) {
            // toString lets elements be either JSON objects or strings holding JSON. Both yield
            // the same JSON text.
            final Data dataObj = (Data) createDataObject(dataObjType, jsonArray.get(i).toString(),
                    isReply);
            ReflectionUtils.addObjectToCollection(collection, dataObj);
        }
        return collection;
    }

    private static Object createPrimitiveObjectFromName(
            final String paramName,
            final String strVal) {
        Object oPrimitive = null;
        // Names are Java primitive keywords plus "java.lang.String"; any other name yields null.
        // Parse errors throw NumberFormatException unwrapped.
        if (paramName.equals("int")) {
            oPrimitive = Integer.parseInt(strVal);

        } else if (paramName.equals("double")) {
            oPrimitive = Double.parseDouble(strVal);

        } else if (paramName.equals("long")) {
            oPrimitive = Long.parseLong(strVal);

        } else if (paramName.equals("boolean")) {
            // Anything but "true", ignoring case, gives false; for example, "yes" becomes false.
            oPrimitive = Boolean.parseBoolean(strVal);

        } else if (paramName.equals("float")) {
            oPrimitive = Float.parseFloat(strVal);
        } else if (paramName.equals("byte")) {
            oPrimitive = Byte.parseByte(strVal);

        } else if (paramName.equals("short")) {
            oPrimitive = Short.parseShort(strVal);
        } else if (paramName.equals("char")) {
            // Takes the first character, so "ab" gives 'a'. An empty string throws
            // StringIndexOutOfBoundsException.
            oPrimitive = strVal.charAt(0);
        } else if (paramName.equals("java.lang.String")) {
            oPrimitive = strVal;
        } else {
            oPrimitive = null;
        }

        return oPrimitive;
    }

    private static Object createPrimitiveObjectFromWrapper(
            final Class clazz,
            final String strVal) {
        Object oPrimitive = null;
        // Any wrapper not listed, String included, yields null.
        if (Integer.class.isAssignableFrom(clazz)) {
            oPrimitive = Integer.parseInt(strVal);

        } else if (Double.class.isAssignableFrom(clazz)) {
            oPrimitive = Double.parseDouble(strVal);

        } else if (Long.class.isAssignableFrom(clazz)) {
            oPrimitive = Long.parseLong(strVal);

        } else if (Boolean.class.isAssignableFrom(clazz)) {
            oPrimitive = Boolean.parseBoolean(strVal);

        } else if (Float.class.isAssignableFrom(clazz)) {
            oPrimitive = Float.parseFloat(strVal);
        } else if (Byte.class.isAssignableFrom(clazz)) {
            oPrimitive = Byte.parseByte(strVal);

        } else if (Short.class.isAssignableFrom(clazz)) {
            oPrimitive = Short.parseShort(strVal);
        } else if (Character.class.isAssignableFrom(clazz)) {
            oPrimitive = strVal.charAt(0);
        }

        return oPrimitive;
    }

    private static Method getInterfaceMethod(
            final Class requestClass,
            final JSONObject json,
            final JSONArray jsonArgs)
    {
        final String methodName = ReflectionUtils.getMethodName(json);
        final Class[] methodParams = ReflectionUtils.getMethodParamsTypes(jsonArgs);
        return getMethod(requestClass, methodName, methodParams);
    }

    private static Method getMethod(final Class targetClass, final String methodName,
            final Class[] methodParams) {
        try {
            // getDeclaredMethod matches only methods declared directly on this class, with exactly
            // these parameter types. Inherited methods are not found, and a boxed type does not
            // match its primitive. The NoSuchMethodException is kept as the cause because
            // invokeReply checks for it.
            return targetClass.getDeclaredMethod(methodName, methodParams);
        } catch (final NoSuchMethodException e) {
            throw new NavAppInternalException("Method[" + methodName + "] not found in class["
                    + targetClass.getName() + "]", e);
        }
    }

}
