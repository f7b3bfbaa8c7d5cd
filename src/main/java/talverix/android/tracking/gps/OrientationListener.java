/*
 * Forwards every orientation sensor reading to the sky plot fragment that created it and ignores
 * accuracy changes, so the fragment can rotate its plot.
 */
package talverix.android.tracking.gps;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class OrientationListener implements SensorEventListener {
	
	final SkyPlotFragment owner;
	
	OrientationListener(SkyPlotFragment owner) {
		this.owner = owner;
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//Nothing to do in this impl
	}
	
	public void onSensorChanged(SensorEvent event) {
		owner.onOrientationChanged(event);
	}
}
