package com.obsatro.navapp.internals;

/**
 * The VersionConfig class contains the version number of this SDK.
 */
public class VersionConfig {

    /** The Software Development Kit version number. */
    public static final String SDK_VERSION = "0.15";
}
