/*
 * Reflection and JSON helpers that turn method calls, parameter lists, data-object UIDs and
 * exceptions into Java types and back, and compare data objects. The static initializer resolves
 * the marker classes (Data, the invocation handler, Callback, the exception and collection types,
 * JSONObject) by name through getClassFromName. It also fills a table of primitive type names and
 * a list of wrapper classes, and the type predicates below test against these. Call objects are
 * read through their "request-id", "interface" and "method" keys. A synchronized counter hands out
 * nonzero UIDs, and compareTwoDataObjects walks getters recursively to decide whether two data
 * objects are equal.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains several Reflection utility methods used for retrieving information about
 * the different entities that might be encountered.
 *
 */

public class ReflectionUtils {

    private static final String TAG = "ReflectionUtils";
    /**
     * Marker classes resolved once in the static block; the is...Class predicates test them with
     * isAssignableFrom, so subclasses and implementors match as well as the class itself.
     */
    private static final Class DATA_CLASS;
    private static final Class DATA_OBJ_HANDLER_CLASS;
    private static final Class CALLBACK_CLASS;
    private static final Class EXCEPTION_CLASS;
    private static final Class RUNTIME_EXCEPTION_CLASS;
    private static final Class INTERNAL_EXCEPTION_CLASS;
    private static final Class COLLECTION_CLASS;
    private static final Class COLLECTION_CLASS_LIST;
    private static final Class COLLECTION_CLASS_LIST_ARRAY;
    private static final Class JSON_CLASS;
    /**
     * Maps a primitive type name to its Class; "bool" and "boolean" both map to Boolean.TYPE and
     * "void" maps to Void.TYPE. Read by getClassFromName only after Class.forName has failed, and
     * by isTypeNamePrimitive.
     */
    private static final Map sPrimtiveTypesMap = new HashMap();
    /**
     * Wrapper classes scanned linearly by isPrimitiveWrapper; String is not in this list.
     */
    private static final List sPrimtiveWrapperTypesList;
    /**
     * Last UID handed out, shared by all callers and changed only inside the synchronized
     * getNewUid; it starts at 0, so the first UID returned is 1.
     */
    private static int sUID = 0;

    /**
     * When true, and verbose logging is enabled, both comparison methods log every step they take;
     * being public and non-final, it can be switched at run time.
     */
    @com.obsatro.navui.api.util.SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
    public static boolean DEBUG_DATA_OBJECT_COMPARISON = false;

    static {
        // Static initializers run in textual order, so the primitive map already exists but is
        // still empty here; any of these names that Class.forName cannot find throws
        // NavAppInternalException, and the class then fails to initialize.
        DATA_CLASS = getClassFromName("com.obsatro.navapp.internals.Data");
        DATA_OBJ_HANDLER_CLASS = getClassFromName("com.obsatro.navapp.internals.DataObjectInvocationHandler");
        CALLBACK_CLASS = getClassFromName("com.obsatro.navapp.internals.Callback");
        EXCEPTION_CLASS = getClassFromName("java.lang.Exception");
        RUNTIME_EXCEPTION_CLASS = getClassFromName("java.lang.RuntimeException");
        INTERNAL_EXCEPTION_CLASS = getClassFromName("com.obsatro.navui.api.NavAppInternalException");
        COLLECTION_CLASS = getClassFromName("java.util.Collection");
        COLLECTION_CLASS_LIST = getClassFromName("java.util.List");
        COLLECTION_CLASS_LIST_ARRAY = getClassFromName("java.util.ArrayList");
        JSON_CLASS = getClassFromName("org.json.JSONObject");

        // Keys are the names that may appear in call data, so "bool" is accepted as an alias next
        // to the Java name "boolean".
        sPrimtiveTypesMap.put("int", Integer.TYPE);
        sPrimtiveTypesMap.put("float", Float.TYPE);
        sPrimtiveTypesMap.put("long", Long.TYPE);
        sPrimtiveTypesMap.put("double", Double.TYPE);
        sPrimtiveTypesMap.put("bool", Boolean.TYPE);
        sPrimtiveTypesMap.put("byte", Byte.TYPE);
        sPrimtiveTypesMap.put("short", Short.TYPE);
        sPrimtiveTypesMap.put("char", Character.TYPE);
        sPrimtiveTypesMap.put("void", Void.TYPE);
        sPrimtiveTypesMap.put("boolean", Boolean.TYPE);

        sPrimtiveWrapperTypesList = new ArrayList();
        sPrimtiveWrapperTypesList.add(Integer.class);
        sPrimtiveWrapperTypesList.add(Float.class);
        sPrimtiveWrapperTypesList.add(Long.class);
        sPrimtiveWrapperTypesList.add(Double.class);
        sPrimtiveWrapperTypesList.add(Boolean.class);
        sPrimtiveWrapperTypesList.add(Byte.class);
        sPrimtiveWrapperTypesList.add(Short.class);
        sPrimtiveWrapperTypesList.add(Character.class);
        sPrimtiveWrapperTypesList.add(Void.class);
    }

    /**
     * Returns the Request ID for the request.
     *
     * @param aRequest A JSON object containing a request.
     * @return Request ID, or -1 if not found.
     */
    public static int getRequestId(final JSONObject aRequest) {
        // optInt gives -1 both when the key is missing and when its value cannot be read as an
        // int.
        return aRequest.optInt("request-id", -1);
    }

    /**
     * Same as the three-argument form, with a fixed header message.
     */
    static void dumpObject(final String aTag, final JSONObject aObject) {
        ReflectionUtils.dumpObject(aTag, "Dumping JSON object", aObject);
    }

    /**
     * Logs a header line, then the object pretty-printed with an indent of two spaces, each only
     * when debug logging is on; a formatting JSONException is logged as an error and not rethrown,
     * so dumping never breaks the caller.
     */
    static void dumpObject(final String aTag, final String aMessage, final JSONObject aObject) {
        if (Log.D) {
            Log.d(aTag, aMessage);
        }
        try {
            if (Log.D) {
                Log.d(aTag, aObject.toString(2));
            }
        } catch (final JSONException e) {
            if (Log.E) {
                Log.e(aTag, "dumpObject - failed formatting JSON object to dump", e);
            }
        }
    }

    /**
     * Helper method for adding UIDs to DataObjects.
     *
     * @param aHandler Object handler where to add the UID.
     */
    public static void addNewUidToDataObject(final DataObjectInvocationHandler aHandler) {
        // Draws the next counter value and applies it through setUidToDataObject, so the zero and
        // already-set checks there apply here too.
        ReflectionUtils.setUidToDataObject(aHandler, ReflectionUtils.getNewUid());
    }

    /**
     * Helper method for adding UIDs to DataObjects.
     *
     * @param aHandler Object handler where to add the UID.
     * @param aUid The UID to add.
     */
    public static void setUidToDataObject(final DataObjectInvocationHandler aHandler, final int aUid) {
        // Zero means "no UID", so it is refused as a value; a handler whose getUid is already
        // nonzero is refused as well, so through this path a UID is set at most once per handler.
        if (aUid == 0) {
            throw new NavAppInternalException("UID cannot be zero - class[" + aHandler.getDataClass().getName() + "]");
        }
        if (aHandler.getUid() != 0) {
            throw new NavAppInternalException("DataObject (" + aHandler.getDataClass().getName()
                            + ") already contains a UID (check possible error in impl class)");
        }
        // Stored through the handler's generic setter under the property name "uid".
        aHandler.setter("uid", aUid);
    }

    /**
     * JSON counterpart of setUidToDataObject with the same rules on the "uid" key; optInt yields 0
     * when the key is absent, so an object without "uid" passes the check.
     */
    static void addUidToDataObject(final JSONObject aObject, final int aUid) {
        if (aUid == 0) {
            throw new NavAppInternalException("Trying to remove UID from DataObject");
        }
        if (aObject.optInt("uid") != 0) {
            throw new NavAppInternalException("DataObject already contains a UID");
        }
        try {
            // put can throw JSONException, which is wrapped so callers only ever see
            // NavAppInternalException.
            aObject.put("uid", aUid);
        } catch (final JSONException e) {
            throw new NavAppInternalException("JSONException when trying to add UID", e);
        }
    }

    /**
     * Pre-increments the shared counter. On int overflow it runs into negative values and, after
     * enough calls, reaches 0, which the second increment skips: sUID at -1 becomes 0, then 1, and
     * 1 is returned. Being synchronized, two callers never get the same value from one increment.
     */
    private static synchronized int getNewUid() {
        // 0 is reserved
        if (++sUID == 0) {
            ++sUID;
        }
        return sUID;
    }

    static String getInterfaceName(final JSONObject aObject) {
        // optString with a null fallback returns null when the key is absent.
        return aObject.optString("interface", null);
    }

    static String getMethodName(final JSONObject aObject) {
        return aObject.optString("method", null);
    }

    /**
     * Fully qualified parameter type names in declaration order, as Class.getName gives them, for
     * example "int" or "java.lang.String"; array types come out in JVM form such as "[I".
     */
    static JSONArray getMethodParamsAsArray(final Method aMethod) {
        final JSONArray array = new JSONArray();
        final Class[] params = aMethod.getParameterTypes();
        for (final Class clazz : params) {
            array.put(clazz.getName());
        }
        return array;
    }

    /**
     * Each element must be a JSONObject whose first key from keys() is the parameter's type name;
     * the value under that key is not read here. Example: [{"int":5},{"java.lang.String":"a"}]
     * gives {int.class, String.class}. With several keys, which one is used depends on the
     * JSONObject's key order.
     */
    static Class[] getMethodParamsTypes(final JSONArray aArgsObject) {
        final Class[] params;
        try {
            final int numParams = aArgsObject.length();
            params = new Class[numParams];
            for (int i = 0; i < numParams; i++) {
                final JSONObject argObject = aArgsObject.getJSONObject(i);
                final Iterator iterator = argObject.keys();
                if (iterator.hasNext()) {
                    final String className = (String) iterator.next();
                    params[i] = getClassFromName(className);
                } else {
                    // An element with no keys has no type name to resolve.
                    throw new NavAppInternalException("Malformatted JSONObject");
                }
            }
        } catch (final JSONException e) {
            // A non-object element makes getJSONObject throw JSONException, which is rethrown as
            // NavAppInternalException.
            throw new NavAppInternalException("Cannot extract arguments", e);
        }
        return params;
    }

    /**
     * Tries Class.forName first, so any loadable name resolves, JVM array names included; the
     * primitive table is consulted only after ClassNotFoundException, so "int" gives Integer.TYPE
     * while "java.lang.Integer" gives the wrapper class. An unknown name throws
     * NavAppInternalException and never returns null.
     */
    static Class getClassFromName(final String aClassName) {
        Class clazz;
        try {
            clazz = Class.forName(aClassName);
        } catch (final ClassNotFoundException e) {
            /* In case we were passed a primitive type we should return the .Type() class
             * of that type. For example if we pass "int" we should get the "Integer.Type" class
             */
            if (Log.V) {
                Log.v("ReflectionUtils.getClassFromName",
                                "Cannot find class[" + aClassName + "] trying to find a Primitive type instead...");
            }
            if (sPrimtiveTypesMap.containsKey(aClassName)) {
                clazz = (Class) sPrimtiveTypesMap.get(aClassName);
            } else {
                throw new NavAppInternalException("Cannot find class[" + aClassName + "]");
            }
        }
        return clazz;
    }

    /**
     * Scans the object's public methods, inherited ones included, for the first whose declared
     * return type is exactly the requested class (a subtype does not match) and calls it with no
     * arguments. getMethods has no fixed order, so if several methods return that type, which one
     * is called is not fixed. A null object or no match gives null.
     */
    static Object getInterfaceImplFromObject(final Object aObject, final String aInterfaceClassName) {
        Object ret = null;
        if (aObject != null) {
            final Class requiredInterfaceClass = getClassFromName(aInterfaceClassName);
            final Class originalInterfaceClass = aObject.getClass();
            final Method[] methods = originalInterfaceClass.getMethods();
            for (final Method method : methods) {
                final Class returnType = method.getReturnType();
                if (returnType == requiredInterfaceClass) {
                    final Object[] args = {};
                    ret = invokeMethod(method, aObject, args);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Bad arguments or access become NavAppInternalException. An exception thrown by the invoked
     * method itself arrives as InvocationTargetException and is wrapped in a plain
     * RuntimeException, whose cause chain createExceptionForInvokeError can later walk.
     */
    static Object invokeMethod(final Method aMethod, final Object aObject, final Object... aArgs) {
        Object ret = null;
        try {
            ret = aMethod.invoke(aObject, aArgs);
        } catch (final IllegalArgumentException e) {
            throw new NavAppInternalException(e);
        } catch (final IllegalAccessException e) {
            throw new NavAppInternalException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        return ret;
    }

    /**
     * Tests the keys of the primitive table, so "bool" counts as primitive here although it is not
     * a Java type name.
     */
    static boolean isTypeNamePrimitive(final String aType) {
        return sPrimtiveTypesMap.containsKey(aType);
    }

    /**
     * The wrappers are final classes, so isAssignableFrom is true only for the wrapper classes
     * themselves; int.class, for example, gives false.
     */
    static boolean isPrimitiveWrapper(final Class aClass) {
        boolean ret = false;
        for (final Object element : sPrimtiveWrapperTypesList) {
            final Class primitiveWrapperClass = (Class) element;
            if (primitiveWrapperClass.isAssignableFrom(aClass)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    static boolean isPrimitiveOrStringClass(final Class aClass) {
        // String is matched by its exact name; boxed wrappers such as Integer give false here, see
        // isPrimitiveWrapper.
        return aClass.isPrimitive() || aClass.getName().equals("java.lang.String") ? true : false;
    }

    static boolean isEnumClass(final Class aClass) {
        return aClass.isEnum();
    }

    static boolean isDataClass(final Class aClass) {
        // True for Data itself and for any class or interface that extends or implements it.
        return DATA_CLASS.isAssignableFrom(aClass);
    }

    static boolean isJsonClass(final Class aClass) {
        return JSON_CLASS.isAssignableFrom(aClass);
    }

    /**
     * Listener types are recognised by being assignable to Callback; isListener is the separate
     * check by method name.
     */
    static boolean isListenerClass(final Class aClass) {
        return CALLBACK_CLASS.isAssignableFrom(aClass);
    }

    /**
     * Checked and runtime exceptions both match, since RuntimeException extends Exception; Error
     * subclasses do not.
     */
    static boolean isExceptionClass(final Class aClass) {
        return EXCEPTION_CLASS.isAssignableFrom(aClass);
    }
    public static boolean isInternalException(final Class aClass) {
        return INTERNAL_EXCEPTION_CLASS.isAssignableFrom(aClass);
    }

    static boolean isRuntimeExceptionClass(final Class aClass) {
        return RUNTIME_EXCEPTION_CLASS.isAssignableFrom(aClass);
    }

    static boolean isCollectionClass(final Class aClass) {
        return COLLECTION_CLASS.isAssignableFrom(aClass);
    }

    static Iterator getCollectionIterator(final Object aCollection) {
        // The cast throws ClassCastException for an object that is not a Collection.
        return ((Collection) aCollection).iterator();
    }

    /**
     * A non-collection and a collection that is not a List both throw; for any List type,
     * ArrayList included, the result is the interface name "java.util.List", not the concrete
     * class name.
     */
    static String getCollectionType(final Class aClass) {
        String ret = null;
        if (isCollectionClass(aClass)) {
            // Only List (and its implementations) is supported, reported as "List"
            if (COLLECTION_CLASS_LIST.isAssignableFrom(aClass)) {
                ret = COLLECTION_CLASS_LIST.getName();
            } else {
                throw new NavAppInternalException("getCollectionType - non supported Collection type ["
                                + aClass.getName() + "]");
            }
        } else {
            throw new NavAppInternalException("getCollectionType - non supported Collection type [" + aClass.getName()
                            + "]");
        }
        return ret;
    }

    /**
     * Whatever List type is requested, LinkedList or the List interface alike, a new empty
     * ArrayList is returned; anything else throws.
     */
    static Object createCollection(final Class aClass) {
        Object ret = null;
        if (isCollectionClass(aClass)) {
            // Only List (and its implementations) is supported, backed by an ArrayList
            if (COLLECTION_CLASS_LIST.isAssignableFrom(aClass)) {
                try {
                    // Class.newInstance calls ArrayList's public no-argument constructor.
                    ret = COLLECTION_CLASS_LIST_ARRAY.newInstance();
                } catch (final InstantiationException e) {
                    throw new NavAppInternalException("Failed instantiating [" + COLLECTION_CLASS_LIST_ARRAY.getName()
                                    + "]",
                                    e);
                } catch (final IllegalAccessException e) {
                    throw new NavAppInternalException("Can't access constructor for ["
                                    + COLLECTION_CLASS_LIST_ARRAY.getName() + "]", e);
                }
            } else {
                throw new NavAppInternalException("getCollectionType - non supported Collection type ["
                                + aClass.getName() + "]");
            }
        } else {
            throw new NavAppInternalException("getCollectionType - non supported Collection type [" + aClass.getName()
                            + "]");
        }
        return ret;
    }

    /**
     * Returns Collection.add's result, which can be false for a collection that refuses the
     * element, such as a Set already holding it; a null collection throws NullPointerException at
     * getClass.
     */
    static boolean addObjectToCollection(final Object aCollection, final Object aElement) {
        boolean retVal = false;
        if (isCollectionClass(aCollection.getClass())) {
            retVal = ((Collection) aCollection).add(aElement);
        } else {
            throw new NavAppInternalException("addObjectToCollection - NOT a collection ["
                            + aCollection.getClass().getName() + "]");
        }
        return retVal;
    }

    static boolean isDataObjectHandlerClass(final Class aClass) {
        return DATA_OBJ_HANDLER_CLASS.isAssignableFrom(aClass);
    }

    static Class getDataClassFromHandler(final Object aHandler) {
        Class retVal = null;
        // The check guarantees the cast below succeeds; any other object throws
        // NavAppInternalException.
        if (isDataObjectHandlerClass(aHandler.getClass())) {
            final DataObjectInvocationHandler handler = DataObjectInvocationHandler.class.cast(aHandler);
            retVal = handler.getDataClass();
        } else {
            throw new NavAppInternalException("getDataClassFromHandler - Object (" + aHandler.getClass().getName()
                            + ") is NOT a DataObjectInvocationHandler");
        }
        return retVal;
    }

    static boolean isListener(final String aMethodName) {
        // A plain suffix test on the method name, independent of its parameter or return types.
        return aMethodName.endsWith("Listener");
    }

    static boolean isMethodGetter(final String aMethodName) {
        // A plain prefix test, so "getClass" or a name like "getaway" also counts;
        // compareTwoDataObjects uses this to choose which methods to call.
        return aMethodName.startsWith("get");
    }

    static boolean isMethodSetter(final String aMethodName) {
        return aMethodName.startsWith("set");
    }

    /**
     * Example: "com.a.Foo" gives "Foo", and "a.Outer$Inner" gives "Outer$Inner"; a name without a
     * dot is returned unchanged.
     */
    static String extractClassName(final String aClassString) {
        String retVal = aClassString;
        final int lastDotIndex = aClassString.lastIndexOf(".");
        if (lastDotIndex != -1) {
            retVal = aClassString.substring(lastDotIndex + 1);
        }
        return retVal;
    }

    static String extractInterfaceNameFromMethod(final Method aMethod) {
        // The declaring class, which for an inherited method is the superclass or superinterface
        // that defines it, not the runtime class of the object.
        return aMethod.getDeclaringClass().getName();
    }

    /**
     * Example: ("com.x", "Foo") gives "com.x.FooImpl".
     */
    static String constructFullClassNameImpl(final String aPackageName, final String aClassName) {
        return (aPackageName + "." + aClassName + "Impl");
    }

    /**
     * Builds an instance of aExceptionClass through its public constructor taking one String.
     * Returns null, after logging, when the class is not a RuntimeException, has no such public
     * constructor, or construction fails, so callers must handle null.
     */
    public static RuntimeException createRuntimeExceptionFromClass(final Class aExceptionClass, final String aMessage) {

        RuntimeException retVal = null;
        if (isRuntimeExceptionClass(aExceptionClass)) {
            final Class[] argsClass = { String.class };
            try {
                // getConstructor only finds public constructors, so a non-public String
                // constructor ends in the NoSuchMethodException branch.
                final Constructor constructor = aExceptionClass.getConstructor(argsClass);
                try {
                    retVal = (RuntimeException) constructor.newInstance(aMessage);
                } catch (final IllegalArgumentException e) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass wrong arguments [" + aMessage + "]", e);
                    }
                    retVal = null;
                } catch (final InstantiationException e) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed instantiating", e);
                    }
                    retVal = null;
                } catch (final IllegalAccessException e) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed accessing", e);
                    }
                    retVal = null;
                } catch (final InvocationTargetException e) {
                    if (Log.E) {
                        Log.e(TAG, "createRuntimeExceptionFromClass failed invoking", e);
                    }
                    retVal = null;
                }
            } catch (final NoSuchMethodException e) {
                // retVal is still null here, so the caller receives null.
                if (Log.E) {
                    Log.e(TAG, "createRuntimeExceptionFromClass failed finding contructor", e);
                }
            }
        } else {
            if (Log.D) {
                Log.d(TAG, "createRuntimeExceptionFromClass this IS NOT a RuntimeException");
            }
        }
        return retVal;
    }

    /**
     * Rebuilds a failure from a reflected call: follows getCause down to the innermost throwable,
     * builds a message from the call's method name, the interface name and that throwable's
     * message, and tries to create an exception of the innermost class. Example: an
     * InvocationTargetException wrapping IllegalStateException("x") from method "start" on "a.B"
     * gives IllegalStateException("when calling 'start' on class 'a.B', message 'x'").
     */
    public static RuntimeException createExceptionForInvokeError(final Throwable aErrorThrowable,
                    final JSONObject aCallObject,
                    final String aInterfaceName) {
        final String methodName = getMethodName(aCallObject);
        // Walk down to the innermost cause
        Throwable topLevelCause = aErrorThrowable;
        Throwable tempCause = aErrorThrowable;
        // topLevelCause ends as the deepest throwable in the chain, which is aErrorThrowable
        // itself when it has no cause.
        while (tempCause != null) {
            topLevelCause = tempCause;
            tempCause = tempCause.getCause();
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("when calling '").append(methodName).append("' ");
        sb.append("on class '").append(aInterfaceName).append("', ");
        sb.append("message '").append(topLevelCause.getMessage()).append("'");
        // The innermost throwable's stack trace is copied onto the new exception, so the trace
        // shows where the failure began rather than this method.
        final StackTraceElement[] stackTraceElements = topLevelCause.getStackTrace();

        final String fullExceptionName = topLevelCause.getClass().getName();

        if (Log.D) {
            Log.d(TAG, "createExceptionForInvokeError - topLevelCause name[" + fullExceptionName
                            + "] creating Exception with message[" + sb.toString() + "]");
        }

        // Throws NavAppInternalException if Class.forName cannot load the cause's class here.
        final Class topLevelCauseClass = ReflectionUtils.getClassFromName(fullExceptionName);

        RuntimeException retVal = null;

        retVal = ReflectionUtils.createRuntimeExceptionFromClass(topLevelCauseClass, sb.toString());

        // Checked exceptions, and runtime exceptions without a public String constructor, give
        // null and fall back to a plain RuntimeException whose message starts with the original
        // class name, for example "java.io.IOException when calling 'start' ...".
        if (retVal != null) {
            retVal.setStackTrace(stackTraceElements);
        } else {
            sb.insert(0, topLevelCause.getClass().getName() + " ");
            retVal = new RuntimeException(sb.toString());
            retVal.setStackTrace(stackTraceElements);
        }
        return retVal;
    }

    public static RuntimeException
                    createExceptionForInvokeError(final Throwable aErrorThrowable, final JSONObject aCallObject) {
        // The interface name comes from the call object's "interface" key and is null when that
        // key is absent.
        final String interfaceName = getInterfaceName(aCallObject);
        return createExceptionForInvokeError(aErrorThrowable, aCallObject, interfaceName);
    }

    /**
     * True when both are null, or both are Data objects of exactly the same runtime class whose
     * getters all return matching values. Getters returning a Data type are compared recursively,
     * JSONObject results key by key, all others with equals, and two nulls match. Comparison stops
     * at the first mismatch.
     */
    public static boolean compareTwoDataObjects(final Data aObj1, final Data aObj2) {
        boolean retValue = false;

        if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
            Log.v(TAG, ">> compareTwoDataObjects obj1[" + aObj1 + "] obj2[" + aObj2 + "]");
        }

        if (aObj1 != null && aObj2 != null) {
            if (isDataClass(aObj1.getClass())) {
                if (isDataClass(aObj2.getClass())) {
                    if (aObj1.getClass().equals(aObj2.getClass())) {
                        final Method[] methods2 = aObj2.getClass().getMethods();
                        final Method[] methods1 = aObj1.getClass().getMethods();

                        if (methods1.length == methods2.length) {
                            boolean abort = false;

                            for (final Method method : methods1) {
                                final String methodName = method.getName();
                                // isProxyMethod drops getClass and the getters that Proxy itself
                                // declares, such as getInvocationHandler, so only the object's own
                                // property getters are called.
                                if (isMethodGetter(methodName) && !isProxyMethod(methodName)) {
                                    if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                        Log.v(TAG, "   > methodName[" + methodName + "]");
                                    }
                                    final Class returnClass = method.getReturnType();

                                    // A getter failing internally is treated as returning null
                                    Object ret1 = null;
                                    // Only NavAppInternalException, raised for bad arguments or
                                    // access, is swallowed; an exception thrown inside the getter
                                    // comes back from invokeMethod as a RuntimeException and
                                    // propagates to the caller.
                                    try {
                                        ret1 = ReflectionUtils.invokeMethod(method, aObj1);
                                    } catch (final NavAppInternalException e) {
                                    }
                                    Object ret2 = null;
                                    try {
                                        ret2 = ReflectionUtils.invokeMethod(method, aObj2);
                                    } catch (final NavAppInternalException e) {
                                    }

                                    // The branch is chosen by the getter's declared return type,
                                    // not by the runtime values; the recursive call treats two
                                    // null results as equal and one null as a mismatch.
                                    if (isDataClass(returnClass)) {
                                        if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                            Log.v(TAG, "     isDataClass[" + returnClass + "]");
                                        }
                                        if (!compareTwoDataObjects((Data) ret1, (Data) ret2)) {
                                            abort = true;
                                            break;
                                        }
                                    } else if (isJsonClass(returnClass)) {
                                        if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                            Log.v(TAG, "     isJsonClass[" + returnClass + "]");
                                        }
                                        if (!compareTwoJSONObjects((JSONObject) ret1, (JSONObject) ret2)) {
                                            abort = true;
                                            break;
                                        }
                                    } else {
                                        if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                            Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                                        }
                                        // Example: null and null match, null and "a" fail through
                                        // ret1 != ret2, and "a" and "a" match through equals.
                                        if (ret1 != null && ret2 != null) {
                                            if (!ret1.equals(ret2)) {
                                                abort = true;
                                                if (Log.V) {
                                                    Log.v(TAG, "compareTwoDataObjects fail method[" + methodName
                                                                    + "] ret1[" + ret1
                                                                    + "] ret2[" + ret2 + "]");
                                                }
                                                break;
                                            }
                                        } else if (ret1 != ret2) {
                                            abort = true;
                                            if (Log.V) {
                                                Log.v(TAG, "compareTwoDataObjects fail method[" + methodName + "] ret1["
                                                                + ret1 + "] ret2[" + ret2 + "]");
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // abort is set only by a mismatching getter, so two objects with no
                            // getters left after filtering compare equal.
                            retValue = !abort;
                        } else {
                            if (Log.V) {
                                Log.v(TAG, "compareTwoDataObjects different number of methods [" + methods1.length
                                                + "][" + methods2.length + "]");
                            }
                        }
                    } else {
                        if (Log.V) {
                            Log.v(TAG, "compareTwoDataObjects Data objects are not the same class");
                        }
                    }
                } else {
                    if (Log.V) {
                        Log.v(TAG, "compareTwoDataObjects arg 2 [" + aObj2 + "] is not a Data object");
                    }
                }
            } else {
                if (Log.V) {
                    Log.v(TAG, "compareTwoDataObjects arg 1 [" + aObj1 + "] is not a Data object");
                }
            }
        } else {
            // At least one side is null here, so the result is true only when both are.
            if (aObj1 == aObj2) {
                retValue = true;
            } else {
                if (Log.V) {
                    Log.v(TAG, "compareTwoDataObjects fail obj1[" + aObj1 + "] obj2[" + aObj2 + "]");
                }
            }
        }

        return retValue;
    }

    /**
     * Matches by name only, against Proxy.class.getMethods(), which also holds Object's public
     * methods; the list is fetched on every call, and a Data getter that shares a name with one of
     * these is skipped.
     */
    private static boolean isProxyMethod(final String aMethodName) {
        boolean retValue = false;
        final Method[] proxyMethods = Proxy.class.getMethods();
        for (final Method method : proxyMethods) {
            final String name = method.getName();
            if (aMethodName.equals(name)) {
                retValue = true;
                break;
            }
        }
        return retValue;
    }

    /**
     * Requires equal key counts, then looks up each key of aObj1 in aObj2 with opt; with equal
     * counts and every key matched, the two key sets are the same. Nested JSONObjects recurse and
     * other values use equals, so key order does not matter.
     */
    private static boolean compareTwoJSONObjects(final JSONObject aObj1, final JSONObject aObj2) {
        boolean retVal = false;

        if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
            Log.v(TAG, ">> compareTwoJSONObjects obj1[" + aObj1 + "] obj2[" + aObj2 + "]");
        }

        if (aObj1 != null && aObj2 != null) {
            if (isJsonClass(aObj1.getClass())) {
                if (isJsonClass(aObj2.getClass())) {
                    if (aObj1.length() == aObj2.length()) {
                        final Iterator iter = aObj1.keys();
                        boolean abort = false;
                        while (iter.hasNext()) {
                            final String key = (String) iter.next();
                            if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                Log.v(TAG, "   > json-key[" + key + "]");
                            }
                            final Object ret1 = aObj1.opt(key);
                            final Object ret2 = aObj2.opt(key);

                            if (ret1 != null && ret2 != null) {
                                // Recursion happens only when both values are JSONObjects; if just
                                // one is, equals decides.
                                if (isJsonClass(ret1.getClass()) && isJsonClass(ret2.getClass())) {
                                    if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                        Log.v(TAG, "     isJsonClass[" + ret1.getClass() + "]");
                                    }
                                    if (!compareTwoJSONObjects((JSONObject) ret1, (JSONObject) ret2)) {
                                        abort = true;
                                        break;
                                    }
                                } else {
                                    if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                        Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                                    }
                                    if (!ret1.equals(ret2)) {
                                        abort = true;
                                        if (Log.V) {
                                            Log.v(TAG, "compareTwoJSONObjects fail method[" + key + "] ret1["
                                                            + ret1 + "] ret2[" + ret2
                                                            + "]");
                                        }
                                        break;
                                    }
                                }
                            } else {
                                if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
                                    Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
                                }
                                // A key of aObj1 that aObj2 lacks makes opt return null on that
                                // side, so the two values differ and the comparison fails.
                                if (ret1 != ret2) {
                                    abort = true;
                                    if (Log.V) {
                                        Log.v(TAG, "compareTwoJSONObjects fail method[" + key + "] ret1[" + ret1
                                                        + "] ret2[" + ret2 + "]");
                                    }
                                    break;
                                }
                            }
                        }
                        // Every key of aObj1 matched without a break, so the objects are equal.
                        retVal = !abort;
                    } else {
                        if (Log.V) {
                            Log.v(TAG, "compareTwoJSONObjects different number of keys [" + aObj1.length() + "]["
                                            + aObj2.length() + "]");
                        }
                    }
                } else {
                    if (Log.V) {
                        Log.v(TAG, "compareTwoJSONObjects arg 2 [" + aObj2 + "] is not a JSONObject");
                    }
                }
            } else {
                if (Log.V) {
                    Log.v(TAG, "compareTwoJSONObjects arg 1 [" + aObj1 + "] is not a JSONObject");
                }
            }
        } else {
            if (aObj1 == aObj2) {
                retVal = true;
            } else {
                if (Log.V) {
                    Log.v(TAG, "compareTwoJSONObjects fail obj1[" + aObj1 + "] obj2[" + aObj2 + "]");
                }
            }
        }

        return retVal;
    }

}
