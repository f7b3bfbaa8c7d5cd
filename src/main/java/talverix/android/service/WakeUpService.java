/*
 * A service that only logs its lifecycle, plus static helpers that start it from an alarm.
 * schedule sets a repeating alarm every AlarmManager.INTERVAL_HOUR aimed at this service. cancel
 * builds the same intent with the same trailing argument 1 to remove it.
 */
package talverix.android.service;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import talverix.android.log.LogUtils2;
import talverix.android.util.AlarmScheduler;

import java.util.Calendar;

public class WakeUpService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils2.logDebug(this, "onCreate", "WakeUpService created");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils2.logDebug(this, "onStartCommand", "Received start id "
				+ startId + ": " + intent);
		return START_STICKY; // run until explicitly stopped.
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils2.logDebug(this, "onDestroy", "Received on destroy ");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only through start commands.
		return null;
	}

	/**
	 * Cancel the wake up service (all time alarm)
	 */
	public static void cancel(Context ctx) {
		Intent intent = new Intent(ctx, WakeUpService.class);
		AlarmScheduler.cancelAlarm(ctx, intent, 1);
	}

	/**
	 * Schedule the wake up service (hourly wake up alarm, first one in 60 seconds)
	 */
	public static void schedule(Context ctx) {
		Intent intent = new Intent(ctx, WakeUpService.class);

		Calendar cal = Calendar.getInstance();
		// The first alarm fires 60 seconds after the current wall-clock time.
		cal.add(Calendar.SECOND, 60);

		AlarmScheduler.scheduleRepeating(ctx, 0, cal.getTimeInMillis(),
				AlarmManager.INTERVAL_HOUR, intent, 1);
	}
}
