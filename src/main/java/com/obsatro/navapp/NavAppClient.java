package com.obsatro.navapp;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface NavAppClient
{
    /**
     * Close all the resources used by the NavAppClient
     */
    void close();
    
    
    LocationManager getLocationManager();
    TripManager     getTripManager();
    TripEventManager getTripEventManager();
    GeoCoder getGeoCoder();
    Routeable makeRouteable(double latitude, double longitude);
    Utils getUtils();
    Debug getDebug();

    class Factory
    {
        /**
         * A utility class should not have a public or default constructor
         */
        private Factory()
        { throw new AssertionError(); }

        /**
         * Create a NavAppClient instance
         *
         * @param context The context to use
         * @param clientCallback The error callback
         * @return The NavAppClient
         */
        public static NavAppClient make(final Context context, final ErrorCallback clientCallback)
        {

            // Both arguments are checked before any reflection, so a null fails with
            // IllegalArgumentException rather than a wrapped reflective error.
            if (context == null)
            {
                throw new IllegalArgumentException("Context is null");
            }
            if (clientCallback == null)
            {
                throw new IllegalArgumentException("Listener is null");
            }

            try
            {
                // The implementation is loaded by name through reflection.
                final Class<?> navAppClientClass = Class.forName("com.obsatro.navapp.internals.NavAppClientImpl");
                // The implementation must declare a public constructor taking exactly (Context,
                // ErrorCallback), in the order of CONSTRUCTOR_SIG.
                final Constructor<?> constructor = navAppClientClass.getConstructor(CONSTRUCTOR_SIG);
                // The argument order must match CONSTRUCTOR_SIG. The Object[] array is passed as
                // the varargs list, not as a single argument.
                return (NavAppClient)constructor.newInstance(new Object[] {context, clientCallback});
            }
            catch (ClassNotFoundException cnfe)
            {
                throw new RuntimeException("Can't find an implementation for the NavAppClient interface", cnfe);
            }
            catch (NoSuchMethodException nsme)
            {
                throw new RuntimeException("Can't find a valid constuctor for the NavAppClient implementation", nsme);
            }
            catch (IllegalArgumentException iae)
            {
                throw new RuntimeException("Invalid arguments for the NavAppClient - library mismatch?", iae);
            }
                catch (InstantiationException ie)
            {
                throw new RuntimeException("Can't create the NavAppClient", ie);
            }
            catch (IllegalAccessException iae)
            {
                throw new RuntimeException("Can't access NavAppClient constructor", iae);
            }
            catch (InvocationTargetException ite)
            {
                // This wraps an exception thrown inside the implementation's constructor, and the
                // original is kept as the cause.
                throw new RuntimeException("Failed creating the NavAppClient - is NavApp installed?", ite);
            }
        }

        /**
         * This is a static field, so it is initialised before make() can run, whatever its place
         * in the source.
         */
        private static final Class<?>[] CONSTRUCTOR_SIG = // The constructor method signature
        {
              Context.class
            , ErrorCallback.class
        };
    }
}
