/*
 * Carries one fix from onLocationChanged to handleLocation on the service's executor thread.
 */
package talverix.android.service.gps;

import android.location.Location;

import talverix.android.log.LogUtils2;

class LocationSaveTask implements Runnable {
	final GpsTrackingService service;
	final Location loc;
	
	LocationSaveTask(GpsTrackingService service,Location loc) {
		this.service = service;
		this.loc = loc;
	}
	@Override
	public void run() {
		try {
			this.service.handleLocation(loc);
		}
		catch (Exception e) {
			// A failure is printed and logged with the fix's latitude, longitude and accuracy, and
			// the fix is then lost.
			e.printStackTrace();

			LogUtils2.logError(this, "onLocationChanged", "Error saving location(  latitude = " + loc.getLatitude()
					+ "   longitude = " + loc.getLongitude() + "  accuracy= "
					+ loc.getAccuracy(), e);
		}	
	}
}
