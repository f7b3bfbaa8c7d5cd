/*
 * Stand-in for the unserved Google Maps v1 library (com.google.android.maps), which no registry
 * serves. Only the members that the app calls; a point in microdegrees.
 */
package com.google.android.maps;

public class GeoPoint
{
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6)
	{
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6()
	{
		return latitudeE6;
	}

	public int getLongitudeE6()
	{
		return longitudeE6;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof GeoPoint))
			return false;
		GeoPoint p = (GeoPoint) o;
		return p.latitudeE6 == latitudeE6 && p.longitudeE6 == longitudeE6;
	}

	@Override
	public int hashCode()
	{
		return 31 * latitudeE6 + longitudeE6;
	}

	@Override
	public String toString()
	{
		return latitudeE6 + "," + longitudeE6;
	}
}
