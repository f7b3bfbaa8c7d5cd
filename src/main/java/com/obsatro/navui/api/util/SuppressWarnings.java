package com.obsatro.navui.api.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the static-analysis warnings that a method or field knowingly leaves.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SuppressWarnings
{
    String[] value();
}
