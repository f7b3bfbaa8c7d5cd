/*
 * Holds shared string constants: fully qualified class and package names, and the key names used
 * in JSON messages for a serialized call and for a serialized exception, including its stack trace
 * fields.
 */
package com.obsatro.navapp.internals;

public class ReflectionConstants
{
    /**
     * Names are kept as plain strings, so they must be updated by hand if these classes or
     * packages are renamed or moved.
     */
    static final String CLASS_NAME_STRING = "java.lang.String";
    static final String CLASS_NAME_PROXY_CALLBACK_LISTENER = "com.obsatro.navapp.internals.ProxyCallbackListener";
    static final String CLASS_NAME_LISTENER_INVOCATION_HANDLER = "com.obsatro.navapp.internals.ListenerInvocationHandler";
    static final String PACKAGE_NAME_APIKIT_IMPL = "com.obsatro.navui.sigapikit.impl";
    static final String PACKAGE_NAME_INTERNALS = "com.obsatro.navapp.internals";

    /**
     * These strings are the literal JSON keys; changing one changes every message written or read
     * with it, so both sides must agree on the spelling.
     */
    static final String JSON_KEY_UID = "uid";
    static final String JSON_KEY_INTERFACE = "interface";
    static final String JSON_KEY_METHOD_NAME = "method";
    static final String JSON_KEY_ARGS = "args";
    static final String JSON_KEY_REQUEST_ID = "request-id";
    static final String JSON_KEY_EXCEP_TYPE = "excep_type";
    static final String JSON_KEY_EXCEP_MSG = "excep_msg";
    static final String JSON_KEY_EXCEP_ST = "excep_stack";
    static final String JSON_KEY_EXCEP_ST_TOT = "ste_total";
    static final String JSON_KEY_EXCEP_ST_CLZ = "clz";
    static final String JSON_KEY_EXCEP_ST_MET = "met";
    static final String JSON_KEY_EXCEP_ST_FIL = "fil";
    static final String JSON_KEY_EXCEP_ST_LIN = "lin";
    static final String JSON_KEY_TYPE = "type";
    static final String JSON_KEY_VALUE = "val";
}
