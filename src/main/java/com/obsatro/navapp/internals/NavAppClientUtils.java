/*
 * Builds Routeable data objects from coordinates in degrees or micro-degrees and converts between
 * the two units, one degree being one million micro-degrees.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navapp.Routeable;

public class NavAppClientUtils
{
    private static final int MICRO_DEGREES_PER_DEGREE = 1000000;

    /**
     * The values are stored so that the proxy's getLatitude and getLongitude return them
     * unchanged.
     */
    static Routeable makeRouteable(final double lat, final double lon)
    {
        final DataObjectInvocationHandler c = new DataObjectInvocationHandler(Routeable.class);
        c.setter("getLatitude", lat);
        c.setter("getLongitude", lon);
        return (Routeable) c.createProxyInstance();
    }

    public static Routeable makeRouteableFromMicroDegrees(final int lat, final int lon)
    {
        final DataObjectInvocationHandler c = new DataObjectInvocationHandler(Routeable.class);
        c.setter("getLatitude", degreeFromMicroDegree(lat));
        c.setter("getLongitude", degreeFromMicroDegree(lon));
        return (Routeable) c.createProxyInstance();
    }

    /**
     * For example, 1500000 becomes 1.5.
     */
    static double degreeFromMicroDegree(final int microDegree)
    {
        return ((double) microDegree) / MICRO_DEGREES_PER_DEGREE;
    }

    public static int microDegreeFromDegree(final double degree)
    {
        // The cast truncates toward zero, so -0.0000015 gives -1, not -2. Degrees beyond about
        // ±2147.48 clamp to the int limits.
        return (int) (degree * MICRO_DEGREES_PER_DEGREE);
    }
}
