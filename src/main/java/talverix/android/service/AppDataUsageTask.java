package talverix.android.service;

import android.content.ContentValues;
import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapServerClient;

import java.sql.Types;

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
			SoapServerClient client = new SoapServerClient(manager.app);
			String database = manager.app.getPolicy() != null ? manager.app.getPolicy().getSingleDb() : null;
			String userCode = manager.app.getConnection().getUserCode();
			Cursor c = db.rawQuery("SELECT rowid, package, bytes_in, bytes_out, bytes_in_total, bytes_out_total, bytes_date"
					+ " FROM core_app_data_usage WHERE measure_uploaded = 0 ORDER BY bytes_date");
			int sent = 0;
			try {
				while (c.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("user_code", userCode);
					values.put("package", c.getString(1));
					values.put("bytes_in", c.getLong(2));
					values.put("bytes_out", c.getLong(3));
					values.put("bytes_in_total", c.getLong(4));
					values.put("bytes_out_total", c.getLong(5));
					values.put("bytes_date", c.getLong(6));
					client.insertRow(database, "core_app_data_usage", values);
					db.execWithParams("UPDATE core_app_data_usage SET measure_uploaded = 1 WHERE rowid = ?",
							new int[] { Types.INTEGER }, new Object[] { c.getLong(0) });
					sent++;
				}
			} finally {
				c.close();
			}
			recordInfo(sent + " row(s) sent");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error sending core_app_data_usage", ex);
		}
	}
}
