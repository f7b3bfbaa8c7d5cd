/*
 * Uploads the current user's unsent geopositions from the secondary database as one batch of at
 * most 1000 rows, oldest user_time first, then flags each sent row with location_uploaded = 1 so
 * it is not sent again. run copies each cursor row into parallel lists and passes them to
 * SoapServerClient.addGeoPosition with a notification progress listener. Once past the offline
 * check, the uploading notification is cancelled on every exit. Any exception, a date parse error
 * included, is recorded and leaves the whole batch unflagged, so it is tried again on the next
 * run.
 */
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class GeopositionUploadTask extends CronTask {

	/**
	 * Owning manager; run reaches the application through it for network state, the database and
	 * the user code.
	 */
	final CronTaskManager manager;

	GeopositionUploadTask(
			CronTaskManager manager,
			CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
		super(scheduler, table, icon, schedule, delta);
		this.manager = manager;
	}

	@Override
	public void run() {
		// Returns before the try, so no notification has been created and none needs cancelling.
		if (manager.app.isOffline()) {
			recordError("No network connection");
			return;
		}

		try {

			// Count pending rows
			DatabaseManager db = manager.app.getSecondaryDatabase();
			// A missing table counts as zero rows. This count covers the whole table, uploaded or
			// not, and only decides whether to go on.
			int count = db.hasTable("core_geoposition") ? db.getRowCount("core_geoposition") : 0;
			if (count == 0) {
				recordInfo("no rows to upload");
				return;
			}

			// Create notification, and link progress listener
			NotificationType type = NotificationType.NOTIFICATION_UPLOADING;
			LogUtils2.log("D", this, "Crontab.run",
					"Uploading " + count + " row(s) from table "
							+ "core_geoposition");
			NotificationCompat.Builder builder =
					NotificationHelper.createNotification(manager.app, type,
							"Processing " + "core_geoposition",
							"Uploading " + count
									+ " row(s) from " + "core_geoposition");
			NotificationProgressListener notification =
					NotificationHelper.createProgressTracker(manager.app, builder, type);

			// Retrieve pending rows
			Cursor c =
					db.rawQueryArgs("  SELECT * \t\t\t\t\t\t\t\t\t\t\n"
							+ "    FROM core_geoposition\t\t\t\t\t\t\t\n"
							+ "   WHERE location_uploaded = 0 "
							+ "AND user_code = ? \t\n"
							+ "ORDER BY user_time LIMIT 1000",
							new String[] { manager.app.getConnection().getUserCode() });

			// Data to synchronize arrays
			ArrayList<Integer> locationId;
			ArrayList<String> provider;
			ArrayList<Integer> trackId;
			ArrayList<Double> latitude;
			ArrayList<Double> longitude;
			ArrayList<Double> altitude;
			ArrayList<Double> accuracy;
			ArrayList<Double> speed;
			ArrayList<Double> bearing;
			ArrayList<Double> distance;
			ArrayList<Date> userTime;

			// Synthesize locations
			count = c.getCount();
			// count now holds the rows the query returned, at most 1000. Every list is sized to
			// it, and index i in each list belongs to the same row.
			locationId = new ArrayList<Integer>(count);
			provider = new ArrayList<String>(count);
			trackId = new ArrayList<Integer>(count);
			latitude = new ArrayList<Double>(count);
			longitude = new ArrayList<Double>(count);
			altitude = new ArrayList<Double>(count);
			accuracy = new ArrayList<Double>(count);
			speed = new ArrayList<Double>(count);
			bearing = new ArrayList<Double>(count);
			distance = new ArrayList<Double>(count);
			userTime = new ArrayList<Date>(count);
			// Built on each run, so no instance is shared between threads. A user_time that does
			// not match this pattern throws and ends the run before anything is sent.
			final SimpleDateFormat dateFormat =
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			try {
			while (c.moveToNext()) {
				// Extract row
				int locationIdV = c.getInt(c.getColumnIndex("location_id"));
				String providerV = c.getString(c.getColumnIndex("provider"));
				int trackIdV = c.getInt(c.getColumnIndex("track_id"));
				double latitudeV = c.getDouble(c.getColumnIndex("user_latitude"));
				double longitudeV = c.getDouble(c.getColumnIndex("user_longitude"));
				double altitudeV = c.getDouble(c.getColumnIndex("user_altitude"));
				double accuracyV = c.getDouble(c.getColumnIndex("user_accuracy"));
				double speedV = c.getDouble(c.getColumnIndex("user_speed"));
				double bearingV = c.getDouble(c.getColumnIndex("user_bearing"));
				double distanceV = c.getDouble(c.getColumnIndex("user_distance"));
				Date userTimeV =
						dateFormat.parse(c.getString(c.getColumnIndex("user_time")));
				LogUtils2.log("G", this, "__uploadLocations", "processing row " + locationIdV);

				// Add to collections
				locationId.add(locationIdV);
				provider.add(providerV);
				trackId.add(trackIdV);
				latitude.add(latitudeV);
				longitude.add(longitudeV);
				altitude.add(altitudeV);
				accuracy.add(accuracyV);
				speed.add(speedV);
				bearing.add(bearingV);
				distance.add(distanceV);
				userTime.add(userTimeV);
			}
			} finally {
				// The finally block closes the cursor even when a parse error leaves the loop
				// early.
				c.close();
			}

			// Upload locations
			if (count > 0) {
				// Skipped when the query matched nothing, for example when all pending rows belong
				// to another user. With 2500 pending rows and successful uploads, three runs send
				// 1000, 1000 and 500 rows.
				LogUtils2.log("G", this, "__uploadLocations",
						"preparing " + count + " row(s) to transfer");
				SoapServerClient client =
						new SoapServerClient(manager.app, notification);
				// Rows are flagged only after this call returns, so if it throws, none of them is
				// marked.
				client.addGeoPosition(locationId.toArray(new Integer[count]),
						provider.toArray(new String[count]),
						trackId.toArray(new Integer[count]),
						latitude.toArray(new Double[count]),
						longitude.toArray(new Double[count]),
						altitude.toArray(new Double[count]),
						accuracy.toArray(new Double[count]), speed.toArray(new Double[count]),
						bearing.toArray(new Double[count]), distance.toArray(new Double[count]),
						userTime.toArray(new Date[count]));

				// Flag geopositions as uploaded
				StatementWrapper st =
						db.compileStatement("UPDATE core_geoposition"
								+ " SET location_uploaded =  1" + " WHERE  user_code = ? "
								+ "AND location_id = ? ");
				// The user code is bound once; only the id is rebound for each row.
				st.bindString(1, manager.app.getConnection().getUserCode());
				while (locationId.size() > 0) {
					// Ids are taken from the front, so rows are flagged in upload order and the
					// list ends empty.
					st.bindLong(2, locationId.remove(0));
					st.execute();
				}

				LogUtils2.log("G", this, "__uploadLocations", +count + " row(s) uploaded");
			}
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error loading table " + "core_geoposition",
					ex);
		} finally {
			// Runs after a successful upload, an empty result and an error alike.
			NotificationHelper.cancelNotification(manager.app,
					NotificationType.NOTIFICATION_UPLOADING);
		}
	}
}
