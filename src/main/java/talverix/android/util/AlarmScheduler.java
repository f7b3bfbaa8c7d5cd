/*
 * Schedules and cancels inexact repeating alarms through AlarmManager for a service, broadcast or
 * activity intent. Both public methods build the PendingIntent through getPendingIntent with
 * request code 0 and no flags, so a call with an equal intent and the same type resolves to the
 * same system token as an earlier call. scheduleRepeating relies on that by cancelling first and
 * then registering a fresh token.
 */
package talverix.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import talverix.android.log.LogUtils2;

public class AlarmScheduler {

	// intentType: 1 = service, 2 = broadcast, 3 = activity
	private static PendingIntent getPendingIntent(Context context, Intent intent, int intentType) {
		// Stays null when intentType is not 1, 2 or 3; a warning is logged and null is returned.
		PendingIntent pintent = null;
		switch (intentType) {
		case 1:
			pintent = PendingIntent.getService(context.getApplicationContext(), 0, intent, 0);
			break;
		case 2:
			pintent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, 0);
			break;
		case 3:
			pintent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
			break;
		default:
			LogUtils2.logWarning(context, "getPendingIntent", " unknown intent type [" + intentType + "]");

		}
		return pintent;
	}

	/**
	 * Cancel an alarm. This can be any of the types supported.
	 */
	public static void cancelAlarm(Context context, Intent intent, int intentType) {
		PendingIntent pintent = getPendingIntent(context, intent, intentType);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pintent);
		// Besides removing the alarm, cancelling the token itself makes the next getPendingIntent
		// call create a new token rather than reuse the old one.
		pintent.cancel();
	}

	/**
	 * @param timeSource
	 *            one of AlarmManager.RTC_WAKEUP,AlarmManager.RTC,
	 *            AlarmManager.ELAPSED_REALTIME ,
	 *            AlarmManager.ELAPSED_REALTIME_WAKEUP
	 */
	public static void scheduleRepeating(Context context, int timeSource, long startTime, long intervalTime, Intent intent, int intentType) {
		// Cancelling first drops any earlier alarm for an equal intent. Because the flags are 0,
		// an existing token would keep its old extras; once it is cancelled, the new token carries
		// the current intent.
		cancelAlarm(context, intent, intentType);
		PendingIntent pintent = getPendingIntent(context, intent, intentType);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The system may batch inexact alarms, so deliveries drift around startTime and
		// intervalTime, both read in the clock that timeSource selects.
		am.setInexactRepeating(timeSource, startTime, intervalTime, pintent);
	}

}
