package talverix.android.tracking.gps;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.Log;

/**
 * Keeps the GPS running while a GPS status fragment is resumed, so that satellite status events
 * arrive. The fixes themselves are shown by GpsPointsFragment from the stored positions, so they
 * are only logged here.
 */
class GpsLocationListener implements LocationListener {

	private final BaseGpsFragment fragment;

	GpsLocationListener(BaseGpsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i("PCC2", "--- onLocationChanged " + fragment.getClass().getSimpleName() + " " + location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
