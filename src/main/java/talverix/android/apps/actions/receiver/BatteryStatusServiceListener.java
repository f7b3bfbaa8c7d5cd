/*
 * Keeps a battery receiver registered while the service runs and offers static helpers that turn a
 * battery-changed intent into a percentage. The receiver is registered in onCreate and
 * unregistered in onDestroy, and START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package talverix.android.apps.actions.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Service listening for battery changes
 * 
 *
 */
public class BatteryStatusServiceListener extends Service {

	private BroadcastReceiver batteryReceiver;

	public BatteryStatusServiceListener() {
		this.batteryReceiver = new BatteryStatusReceiver(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service can only be started.
		return(null);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, iFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(batteryReceiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return(START_STICKY);
	}

	/**
	 * Calculate the correct battery level
	 * 
	 * @param batteryIntent the intent for ACTION_BATTERY_CHANGED
	 * @return battery percentage
	 */
	public static int getBatteryLevel(Intent batteryIntent) {
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Example: level 45 at scale 50 gives 90. A missing level or scale returns the raw level,
		// which is -1 when the level is absent.
		if (level >= 0 && scale > 0) {
			return (int) ((level * 100) / scale);
		}

		return level;
	}

	
	public static int getCurrentBatteryLevel(Context ctx){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver nothing is registered; the call only returns the last sticky
		// battery broadcast.
		Intent batteryStatus = ctx.getApplicationContext().registerReceiver(null, ifilter);
		return getBatteryLevel(batteryStatus);
	}
}
