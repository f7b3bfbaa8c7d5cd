/*
 * Reschedules assignment reminders when the assignment table reports a change. The receiver
 * queries the assignments dated after now, joined with their customer and task. For each row it
 * either sets a wakeup alarm or cancels the existing one. The alarm later delivers the row and an
 * identifying URI to AssignNotificationPublisher.
 */
package talverix.android.apps.modules.sfa.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.SystemClock;

import talverix.android.apps.Constants;

public class SFADataChangedReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ContentResolver resolver = context.getContentResolver();
		Uri uri = intent.getData();
		if (uri == null || uri.getPath() == null)
			return;
		
		// Only broadcasts whose data is exactly the assignment table URI are handled.
		if (Constants.TABLE_SFA_TASK_ASSIGN.equals(uri))
		{
			if (! Constants.existsTable(resolver, uri))
				return;
			
			// Only assignments dated after the current time are read, ordered by assign_date.
			Cursor c = resolver.query(
					Constants.tableUri(Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)
							+ Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "assign_customer", Constants.TABLE_CUSTOMERS, "customer_code")
							+ Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN, "task_code", Constants.TABLE_SFA_TASK_ASKH, "task_code")),
					new String[] {
						Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN, "rowid _id"),
						Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN) + ".*",
						Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_name"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_direcc"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_codpos"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_poblac"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "gps_lat"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "gps_lon"),
						Constants.columnName(Constants.TABLE_CUSTOMERS, "customer_phone1"),
						Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_name"),
						Constants.columnName(Constants.TABLE_SFA_TASK_ASKH, "task_cancel")
					},
					"assign_date > ?",
					new String[] {String.valueOf(System.currentTimeMillis())},
					"assign_date");
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			while (c.moveToNext())
			{
				ContentValues v = new ContentValues();
				// The whole row travels as the "cursor_data" extra, so AssignNotificationPublisher
				// needs no query of its own.
				DatabaseUtils.cursorRowToContentValues(c, v);
				
				// The query parameters identify the assignment. Distinct parameters make each
				// assignment's PendingIntent distinct despite the shared request code 0.
				Uri assignTableUri = Constants.TABLE_SFA_TASK_ASSIGN.buildUpon()
				.appendQueryParameter("assign_user",
						c.getString(c.getColumnIndexOrThrow("assign_user")))
				.appendQueryParameter("assign_type",
						String.valueOf(c.getInt(c.getColumnIndexOrThrow("assign_type"))))
				.appendQueryParameter("assign_number",
						String.valueOf(c.getInt(c.getColumnIndexOrThrow("assign_number"))))
				.build();
		
				long ass_date = c.getLong(c.getColumnIndexOrThrow("assign_date"));
				int ass_state = c.getInt(c.getColumnIndexOrThrow("assign_state"));
				int ass_notify = c.getInt(c.getColumnIndexOrThrow("assign_notify"));
				
				Intent intentAlarm = new Intent(context, AssignNotificationPublisher.class);
				intentAlarm.setData(assignTableUri);
				intentAlarm.putExtra("cursor_data", v);
				
				// FLAG_UPDATE_CURRENT replaces the extras of an alarm already pending for the same
				// assignment URI, so the latest row data is what gets delivered.
				PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
				// This is the delay from now until the reminder, assign_notify minutes before
				// assign_date. For example, an assignment 30 minutes ahead with assign_notify 10
				// gives 1,200,000 ms, or 20 minutes.
				long triggerAt = ass_date - (ass_notify*60*1000) - System.currentTimeMillis();
				
				// only still-pending assignments in state 1 keep their alarm
				if (triggerAt <= 0 || ass_state != 1)
				{
					try {
						alarmManager.cancel(sender);
					} catch (Exception e) {
						e.printStackTrace();
					}
					continue;
				}
				
				// The delay is added to elapsed realtime, so wall-clock changes do not shift the
				// alarm, and the alarm wakes the device.
				alarmManager.set(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAt + SystemClock.elapsedRealtime(),
				    sender);
			}
			c.close();
		}
	}
}
