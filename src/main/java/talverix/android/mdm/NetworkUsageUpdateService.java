/*
 * Records per-app network traffic in core_app_data_usage, one running total per package per day,
 * keyed by the end-of-day timestamp. onHandleIntent goes through installed non-system apps that
 * request INTERNET and reads the newest stored row for each. It adds the growth in the UID's
 * TrafficStats counters since the stored totals to that day's count, then writes the counts
 * together with the live counters. schedule sets a daily repeating alarm that goes to
 * UpdateNetworkStatsBroadcastReceiver, and cancel removes it using the same receiver intent and
 * id. When a run was started at shutdown, control goes back to that receiver at the end.
 */
package talverix.android.mdm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.TrafficStats;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.receiver.UpdateNetworkStatsBroadcastReceiver;
import talverix.android.util.AlarmScheduler;

import java.util.Calendar;

public class NetworkUsageUpdateService extends IntentService {

	public NetworkUsageUpdateService() {
		super("NetworkUsageUpdateService");
	}

    /**
     * Shared by onHandleIntent and schedule, so the alarm time and the stored row date use the
     * same day boundary.
     */
    private static UsagePeriod period = new DayUsagePeriod();

    private static abstract class UsagePeriod{
        public abstract long getPeriodMillis();
        public abstract Calendar getEndOfDay();
    }

    private static class DayUsagePeriod extends UsagePeriod{

        @Override
        public long getPeriodMillis() {
            return AlarmManager.INTERVAL_DAY;
        }

        @Override
        public Calendar getEndOfDay() {

            Calendar calendar = Calendar.getInstance();

            // Sets today to 23:59:59.000 in local time. Because milliseconds are fixed at 0, every
            // call on the same day gives the same value, and the comparison with bytes_date
            // depends on that.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar;
        }
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		try{
            // Despite its name, this is the end of today, used as the date key of the row being
            // written.
            Calendar rightNow = period.getEndOfDay();

			DatabaseManager dbManager = ((mainApplication) getApplicationContext()).getSecondaryDatabase();
			PackageManager pm = getPackageManager();
			for (ApplicationInfo appInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
				PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
				if (!isSystemPackage(packageInfo) && hasPermission(packageInfo, "android.permission.INTERNET")) {
					long prevInTotal = 0;
					long prevOutTotal = 0;
					long prevIn = 0;
					long prevOut = 0;
					// Gets the newest row for the package, whatever its day, so the stored counter
					// totals carry over across days.
					Cursor cr = dbManager.rawQueryArgs(
							"SELECT bytes_in_total, bytes_out_total, bytes_in, bytes_out, bytes_date   FROM core_app_data_usage  "
									+ "\t\t\t\t\t\t\t\t\t\t\t  WHERE package = ?"
									+ " ORDER BY  bytes_date DESC LIMIT 1", new String[] { appInfo.packageName });
					if (cr.moveToNext()) {
						prevInTotal = cr.getLong(cr.getColumnIndexOrThrow("bytes_in_total"));
						prevOutTotal = cr.getLong(cr.getColumnIndexOrThrow("bytes_out_total"));
						Long startDate = cr.getLong(cr.getColumnIndexOrThrow("bytes_date"));
						// Counts carry over only from a row for today. A row from an earlier day
						// gives only its totals, so a new day starts from zero plus the growth
						// since then.
						if (startDate == (rightNow.getTimeInMillis())) {
							prevIn = cr.getLong(cr.getColumnIndexOrThrow("bytes_in"));
							prevOut = cr.getLong(cr.getColumnIndexOrThrow("bytes_out"));
						}
					}
					cr.close();
					// TrafficStats counts per UID, so apps that share a UID report the same
					// numbers.
					long totalIn = TrafficStats.getUidRxBytes(appInfo.uid);
					long totalOut = TrafficStats.getUidTxBytes(appInfo.uid);
					long resultIn = 0;
					long resultOut = 0;
					// Normal case: with stored totals of 1000 in, 200 already counted today and a
					// live counter of 1500, resultIn is 200 + (1500 - 1000) = 700.
					if (totalIn >= prevInTotal && totalOut >= prevOutTotal) {
						resultIn = prevIn + (totalIn - prevInTotal);
						resultOut = prevOut + (totalOut - prevOutTotal);
					} else {
						// Value has been reset
						resultIn = prevIn + totalIn;
						// With 700 counted today and a counter that fell to 300, resultIn is 700 +
						// 300 = 1000, so the whole counter is counted as new traffic.
						resultOut = prevOut + totalOut;
						// After a restart, the stored total is the live counter, so the next run
						// compares against it: a counter of 300 stores 300.
					}
					ContentValues values = new ContentValues();
					values.put("package", appInfo.packageName);
					values.put("bytes_in", resultIn);
					values.put("bytes_out", resultOut);
					values.put("bytes_in_total", totalIn);
					values.put("bytes_out_total", totalOut);
					values.put("bytes_date", rightNow.getTimeInMillis());
					// With CONFLICT_REPLACE, a row that clashes with a table constraint replaces
					// the existing row instead of making the insert fail.
					dbManager.getDatabase().insertWithConflict("core_app_data_usage", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
		}catch(Exception e){
			// Any exception stops the loop, so packages not yet reached are skipped on this run.
			LogUtils2.logError(this, "onHandleIntent", "Error getting app data usage", e);
		}
		// Runs after the try block, so shutdown handling happens even when the update failed.
		if (intent.getBooleanExtra("ShutdownReceiver", false)) {
			UpdateNetworkStatsBroadcastReceiver.handleShutdown(intent);
		}
	}
	
	private static boolean isSystemPackage(PackageInfo packageInfo) {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }
	
	private static boolean hasPermission(PackageInfo packageInfo, String permission) {
		try {
			// An app that requests no permissions has a null array, which gives false.
			if (packageInfo.requestedPermissions != null) {
				for (String p : packageInfo.requestedPermissions) {
					if (p.equals(permission))
						return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    // Repeating alarm that fires one second before the end of each day
    public static void schedule(Context context){
        Intent intent = new Intent(context, UpdateNetworkStatsBroadcastReceiver.class);
        // The first trigger is today at 23:59:58.000, the end-of-day value minus 1000 ms, and it
        // repeats every AlarmManager.INTERVAL_DAY.
        AlarmScheduler.scheduleRepeating(context, 0,
                period.getEndOfDay().getTimeInMillis() - 1000,
                period.getPeriodMillis(),
                intent, 2);
    }

    public static void cancel(Context context){
        Intent intent = new Intent(context, UpdateNetworkStatsBroadcastReceiver.class);
        // Uses the same receiver intent and id 2 as schedule, so the alarm set there is the one
        // removed.
        AlarmScheduler.cancelAlarm(context, intent, 2);
    }
}
