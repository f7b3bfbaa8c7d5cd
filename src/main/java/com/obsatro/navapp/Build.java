package com.obsatro.navapp;

/**
 * Build is a class where all build information is kept.
 */
public class Build
{

    /** A utility class should not have a public or default constructor */
    private Build()
    { throw new AssertionError(); }

    
    /**
     * A class where all build version information is kept.
     */
    public static class Version
    {

        /** A utility class should not have a public or default constructor */
        private Version()
        { throw new AssertionError(); }

        /**
         * The SDK version String, or "-1" if the generated version class is not available.
         */
        public static final String SDK_VERSION;
        
        private final static String SDK_VERSION_NOT_AVAILABLE = "-1";
        /**
         * SDK_VERSION is resolved once, when Version is first initialised. A RuntimeException
         * thrown by readVersion() reaches the caller as an ExceptionInInitializerError.
         */
        static
        {
            SDK_VERSION = readVersion();
        }

        private static String readVersion()
        {
            String version = SDK_VERSION_NOT_AVAILABLE; // Default value is 'not available'
            try
            {
                // The generated VersionConfig class is looked up by name since it may be missing.
                Class<?> versionConfigClass = Class.forName("com.obsatro.navapp.internals.VersionConfig");
                // get(null) reads the field as a static. The value must be a String, because the
                // cast below it is unchecked here.
                version = (String)versionConfigClass.getField("SDK_VERSION").get(null);
            }
            catch (final ClassNotFoundException classNotFoundException)
            {
                // The VersionConfig class is not found; keep the default value.
            }
            catch (final NoSuchFieldException noSuchFieldException)
            {
                // A missing class is tolerated, but a class that exists without the field is
                // treated as a build error and fails.
                throw new RuntimeException("SDK_VERSION field not found in generated code - check SDK/build.xml");
            }
            catch (final IllegalArgumentException illegalArgumentException)
            {
                throw new RuntimeException("Is SDK_VERSION field non-static in generated code? - check SDK/build.xml");
            }
            catch (final IllegalAccessException illegalAccessException)
            {
                throw new RuntimeException("Can't access SDK_VERSION field in generated code - check SDK/build.xml");
            }

            return version;
        }
    }
}
