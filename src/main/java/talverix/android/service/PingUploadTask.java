/*
 * A scheduled task that first stores a snapshot of the device status as a new
 * core_pending_ping_uploads row. When online, it then uploads all unsent rows of the current user
 * in one SOAP call and flags them as sent. The snapshot is written before the offline check, so a
 * run without network still leaves a row that a later online run can send. Errors are recorded on
 * the task and logged.
 */
package talverix.android.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.soap.SoapServerClient;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

/**
 * Records the device status (battery, GPS mode, last position, detected activity, network) in
 * core_pending_ping_uploads on each run, and sends the server every recorded status not sent yet,
 * so that the pings missed while offline arrive later.
 */
class PingUploadTask extends CronTask {

	final CronTaskManager manager;

	PingUploadTask(CronTaskManager manager, CronScheduler scheduler, String name, byte[] icon, String schedule, int delta) {
		super(scheduler, name, icon, schedule, delta);
		this.manager = manager;
	}

	@Override
	public void run() {
		try {
			DatabaseManager db = manager.app.getSecondaryDatabase();
			String userCode = manager.app.getConnection().getUserCode();
			ServiceManager services = manager.app.getCoreService();
			GpsTrackingService gps = services.getGpsService();
			Location location = gps.getLastLocation();

			ContentValues values = new ContentValues();
			values.put("user_code", userCode);
			values.put("device_time", System.currentTimeMillis());
			values.put("device_battery", (int) manager.app.getSettings().getBatteryLevel());
			values.put("device_gps", gps.getMode());
			// Without a known position the coordinates are stored as 0, 0.
			values.put("device_lat", location != null ? location.getLatitude() : 0);
			values.put("device_lng", location != null ? location.getLongitude() : 0);
			values.put("device_activity", services.getActivityRecognitionTask().getActivityType());
			// 1 when the app had a connection at the time of the snapshot, 0 otherwise.
			values.put("device_network", manager.app.isOffline() ? 0 : 1);
			db.insertRow("core_pending_ping_uploads", values);

			if (manager.app.isOffline()) {
				recordInfo("status stored, no network connection");
				return;
			}

			ArrayList<Long> ids = new ArrayList<Long>();
			ArrayList<Object[]> rows = new ArrayList<Object[]>();
			Cursor c = db.rawQueryArgs("SELECT ping_id, device_time, device_battery, device_gps, device_lat, device_lng, device_activity, device_network"
					+ " FROM core_pending_ping_uploads WHERE ping_uploaded = 0 AND user_code = ? ORDER BY ping_id", new String[] { userCode });
			// Rows are buffered as Object arrays because their count is unknown until the cursor
			// has been read. Ordering by ping_id keeps the upload in insertion order.
			while (c.moveToNext()) {
				ids.add(c.getLong(0));
				rows.add(new Object[] { new Date(c.getLong(1)), c.getInt(2), c.getInt(3), c.getDouble(4), c.getDouble(5), c.getInt(6), c.getInt(7) });
			}
			c.close();

			int n = rows.size();
			Date[] time = new Date[n];
			int[] battery = new int[n], gpsMode = new int[n], activity = new int[n], network = new int[n];
			double[] lat = new double[n], lng = new double[n];
			// Unboxes the buffered rows into the parallel primitive arrays that uploadDeviceStatus
			// takes. Index i is the same ping in every array.
			for (int i = 0; i < n; i++) {
				Object[] r = rows.get(i);
				time[i] = (Date) r[0];
				battery[i] = (Integer) r[1];
				gpsMode[i] = (Integer) r[2];
				lat[i] = (Double) r[3];
				lng[i] = (Double) r[4];
				activity[i] = (Integer) r[5];
				network[i] = (Integer) r[6];
			}
			new SoapServerClient(manager.app).uploadDeviceStatus(time, battery, gpsMode, lat, lng, activity, network);

			// Pings are flagged only after the upload returns, so a failed call leaves them
			// pending for the next run.
			for (Long id : ids) {
				db.execWithParams("UPDATE core_pending_ping_uploads SET ping_uploaded = 1 WHERE ping_id = ?",
						new int[] { Types.INTEGER }, new Object[] { id });
			}
			recordInfo(n + " status(es) sent");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error sending the device status", ex);
		}
	}
}
