package talverix.android.service;

import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.jdbc.sqlite.StatementWrapper;
import talverix.android.log.LogUtils2;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.progress.NotificationProgressListener;
import talverix.android.soap.SoapServerClient;

import java.util.ArrayList;
import java.util.Date;

/**
 * Uploads at most 1000 unsent telemetry rows of the current user and of one vehicle per run under
 * its vin, then flags each with measure_uploaded = 1.
 */
class VehicleTelemetryUploadTask extends CronTask {

	final CronTaskManager manager;

	VehicleTelemetryUploadTask(
			CronTaskManager manager,
			CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
		super(scheduler, table, icon, schedule, delta);
		this.manager = manager;
	}

	@Override
	public void run() {
		// Checked before any database work; recorded as an error.
		if (manager.app.isOffline()) {
			recordError("No network connection");
			return;
		}

		try {

			// Count pending rows
			DatabaseManager db = manager.app.getSecondaryDatabase();
			// getRowCount counts every row, uploaded or not, so this only skips an empty table.
			int count = db.hasTable("core_vehicle_obd_telemetry") ? db
					.getRowCount("core_vehicle_obd_telemetry") : 0;
			if (count == 0) {
				recordInfo("no rows to upload");
				return;
			}

			// Create notification, and link progress listener
			NotificationType type = NotificationType.NOTIFICATION_UPLOADING;
			// Uses the table-wide count, not the batch size.
			LogUtils2.log("D", this, "Crontab.run",
					"Uploading " + count + " row(s) from table "
							+ "core_vehicle_obd_telemetry");
			NotificationCompat.Builder builder = NotificationHelper
					.createNotification(manager.app, type, "Processing "
							+ "core_vehicle_obd_telemetry", "Uploading " + count
							+ " row(s) from " + "core_vehicle_obd_telemetry");
			NotificationProgressListener notification = NotificationHelper
					.createProgressTracker(manager.app, builder, type);

			// Retrieve pending rows
			Cursor c = db
					.rawQueryArgs(
							"  SELECT * \t\t\t\t\t\t\t\t\t\t\n"
									+ "    FROM core_vehicle_obd_telemetry\t\t\t\t\n"
									+ "   WHERE measure_uploaded = 0 "
									+ "AND user_code = ? \t\n"
									+ "AND (vehicle_vin IS NULL OR vehicle_vin = (SELECT vehicle_vin FROM core_vehicle_obd_telemetry "
									+ "WHERE measure_uploaded = 0 AND user_code = ? AND vehicle_vin IS NOT NULL ORDER BY measure_time LIMIT 1)) "
									+ "ORDER BY measure_time LIMIT 1000",
							new String[] { manager.app.getConnection().getUserCode(), manager.app.getConnection().getUserCode() });

			// Data to synchronize arrays
			ArrayList<Integer> measureId;
			ArrayList<Integer> vehicleSpeed;
			ArrayList<Integer> vehicleRpm;
			ArrayList<Double> vehicleMaf;
			ArrayList<Double> vehicleThrottle;
			ArrayList<Double> vehicleFuelLevel;
			ArrayList<Double> vehicleFuelRate;
			ArrayList<Integer> vehicleFuelType;
			ArrayList<Date> measureTime;

			// Synthesize measures
			count = c.getCount();
			// The query can return nothing when every row is already uploaded or belongs to
			// another user; the cursor is closed, and finally still cancels the notification.
			if (count == 0) {
				c.close();
				return;
			}
			measureId = new ArrayList<Integer>(count);
			vehicleSpeed = new ArrayList<Integer>(count);
			vehicleRpm = new ArrayList<Integer>(count);
			vehicleMaf = new ArrayList<Double>(count);
			vehicleThrottle = new ArrayList<Double>(count);
			vehicleFuelLevel = new ArrayList<Double>(count);
			vehicleFuelRate = new ArrayList<Double>(count);
			vehicleFuelType = new ArrayList<Integer>(count);
			measureTime = new ArrayList<Date>(count);
			// The query holds one vehicle's rows, those of the oldest pending vin, and the rows stored
			// before a vin was known; every row in the batch is sent under that vin. Other vehicles'
			// rows stay pending for a later run.
			String vin = null;
			while (c.moveToNext()) {
				// Extract vin from the first row
				if (vin == null) {
					vin = c.getString(c
							.getColumnIndex("vehicle_vin"));
				}

				// Extract row
				int measureIdV = c.getInt(c.getColumnIndex("measure_id"));
				int vehicleSpeedV = c.getInt(c
						.getColumnIndex("vehicle_speed"));
				int vehicleRpmV = c.getInt(c
						.getColumnIndex("vehicle_rpm"));
				double vehicleMafV = c.getDouble(c
						.getColumnIndex("vehicle_maf"));
				double vehicleThrottleV = c
						.getDouble(c.getColumnIndex("vehicle_throttle"));
				double vehicleFuelLevelV = c.getDouble(c
						.getColumnIndex("vehicle_fuel_level"));
				double vehicleFuelRateV = c.getDouble(c
						.getColumnIndex("vehicle_fuel_rate"));
				int vehicleFuelTypeV = c.getInt(c
						.getColumnIndex("vehicle_fuel_type"));
				// measure_time is stored as epoch milliseconds, unlike the text timestamps of
				// core_geoposition.
				Date measureTimeV = new Date(c.getLong(c.getColumnIndex("measure_time")));
				LogUtils2.log("G", this, "__uploadLocations", "processing row "
						+ measureIdV);

				// Add to collections
				measureId.add(measureIdV);
				vehicleSpeed.add(vehicleSpeedV);
				vehicleRpm.add(vehicleRpmV);
				vehicleMaf.add(vehicleMafV);
				vehicleThrottle.add(vehicleThrottleV);
				vehicleFuelLevel.add(vehicleFuelLevelV);
				vehicleFuelRate.add(vehicleFuelRateV);
				vehicleFuelType.add(vehicleFuelTypeV);
				measureTime.add(measureTimeV);
			}
			c.close();

			// Upload telemetry
			if (count > 0) {
				LogUtils2.log("G", this, "uploadVehicleTelemetry",
						"preparing " + count + " row(s) to transfer");
				SoapServerClient client = new SoapServerClient(manager.app,
						notification);
				// Upload comes before flagging, so a failed upload leaves the rows at 0 to be sent
				// again.
				client.addVehicleObdTelemetry(vin,
						measureId.toArray(new Integer[count]),
						vehicleSpeed.toArray(new Integer[count]),
						vehicleRpm.toArray(new Integer[count]),
						vehicleMaf.toArray(new Double[count]),
						vehicleThrottle.toArray(new Double[count]),
						vehicleFuelLevel.toArray(new Double[count]),
						vehicleFuelRate.toArray(new Double[count]),
						vehicleFuelType.toArray(new Integer[count]),
						measureTime.toArray(new Date[count]));

				// Flag measures as uploaded
				StatementWrapper st = db.compileStatement("UPDATE core_vehicle_obd_telemetry"
						+ " SET measure_uploaded =  1"
						+ " WHERE  user_code = ? "
						+ " AND measure_id = ? ");
				// Parameter 1 stays bound; only parameter 2 is rebound for each row.
				st.bindString(1, manager.app.getConnection().getUserCode());
				// Drains measureId; a failure partway leaves the remaining rows unflagged, and
				// they are sent again.
				while (measureId.size() > 0) {
					st.bindLong(2, measureId.remove(0));
					st.execute();
				}

				LogUtils2.log("G", this, "uploadVehicleTelemetry", +count
						+ " row(s) uploaded");
			}
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error loading table "
					+ "core_vehicle_obd_telemetry", ex);
		} finally {
			// Runs on every exit, including the early returns.
			NotificationHelper.cancelNotification(manager.app,
					NotificationType.NOTIFICATION_UPLOADING);
		}
	}
}
