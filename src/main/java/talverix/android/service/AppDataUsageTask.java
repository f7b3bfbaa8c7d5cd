/*
 * A scheduled task that uploads the unsent rows of core_app_data_usage from the secondary database
 * in one SOAP call, then flags each row as uploaded. Nothing is read while the app is offline. Any
 * failure is recorded on the task and logged, and the rows stay unsent for the next run.
 */
package talverix.android.service;

import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapServerClient;

import java.sql.Types;
import java.util.Date;

/**
 * Sends the server the per-app network usage that NetworkUsageUpdateService measured
 * (core_app_data_usage rows not sent yet), one row per package and day, and marks them sent.
 */
class AppDataUsageTask extends CronTask {

	final CronTaskManager manager;

	AppDataUsageTask(CronTaskManager manager, CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
		super(scheduler, table, icon, schedule, delta);
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.app.isOffline()) {
			recordError("No network connection");
			return;
		}
		try {
			DatabaseManager db = manager.app.getSecondaryDatabase();
			Cursor c = db.rawQuery("SELECT rowid, package, bytes_in, bytes_out, bytes_in_total, bytes_out_total, bytes_date"
					+ " FROM core_app_data_usage WHERE measure_uploaded = 0 ORDER BY bytes_date");
			// The cursor's row count sizes all seven parallel arrays, so index i holds the same
			// row in each. With no unsent rows the arrays are empty and no call is made.
			int sent = c.getCount();
			long[] rowids = new long[sent];
			String[] packages = new String[sent];
			Long[] bytesIn = new Long[sent], bytesOut = new Long[sent], bytesInTotal = new Long[sent], bytesOutTotal = new Long[sent];
			Date[] dates = new Date[sent];
			try {
				for (int i = 0; c.moveToNext(); i++) {
					rowids[i] = c.getLong(0);
					packages[i] = c.getString(1);
					bytesIn[i] = c.getLong(2);
					bytesOut[i] = c.getLong(3);
					bytesInTotal[i] = c.getLong(4);
					bytesOutTotal[i] = c.getLong(5);
					dates[i] = new Date(c.getLong(6));
				}
			} finally {
				c.close();
			}
			if (sent > 0) {
				new SoapServerClient(manager.app).addNetworkStatistics(packages, bytesIn, bytesOut, bytesInTotal, bytesOutTotal, dates);
				// Rows are flagged only after addNetworkStatistics returns. If it throws, the
				// catch records the error and every row is picked up again next time.
				for (long rowid : rowids) {
					db.execWithParams("UPDATE core_app_data_usage SET measure_uploaded = 1 WHERE rowid = ?",
							new int[] { Types.INTEGER }, new Object[] { rowid });
				}
			}
			recordInfo(sent + " row(s) sent");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error sending core_app_data_usage", ex);
		}
	}
}
