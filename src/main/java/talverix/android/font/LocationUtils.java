/*
 * Tells whether the GPS or network location provider is switched on. A missing location service or
 * a provider the device lacks reads as off.
 */
package talverix.android.font;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils
{
	private LocationUtils()
	{
	}

	private static boolean isEnabled(Context context, String provider)
	{
		// The service is asked afresh on each call; nothing is kept.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try
		{
			return lm != null && lm.isProviderEnabled(provider);
		} catch (IllegalArgumentException e)
		{
			// the device has no such provider
			return false;
		}
	}

	public static boolean isGpsEnabled(Context context)
	{
		return isEnabled(context, LocationManager.GPS_PROVIDER);
	}

	public static boolean isNetworkProviderEnabled(Context context)
	{
		return isEnabled(context, LocationManager.NETWORK_PROVIDER);
	}
}
