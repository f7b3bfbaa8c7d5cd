package com.obsatro.navapp.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks how an API method of a manager uses its listener: ONESHOT gets one reply, REGISTER keeps
 * the listener for repeated replies, UNREGISTER removes it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiType
{
    Type value();

    public enum Type
    {
        ONESHOT,
        REGISTER,
        UNREGISTER
    }
}
