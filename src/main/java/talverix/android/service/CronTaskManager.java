package talverix.android.service;

import android.content.Context;
import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.crontab.SyncTask;
import talverix.android.font.BitmapUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.market.R;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs two schedulers: syncCron, loaded from wic_sync_table_stamps, and sysCron, built from the
 * policy intervals.
 */
public class CronTaskManager extends ScheduledTask {

	/** Synchronization crons */
	private final CronScheduler syncCron = new CronScheduler("Sync cron");

	/** System crons */
	private CronScheduler sysCron = new CronScheduler("Sys cron");

	private int cronInterval;
	private String cronSchedule;
	private String pingSchedule;

	public CronTaskManager(String name, Context ctx) {
		super(name, ctx);
	}

	@Override
	public void onStart() {
		LogUtils2.logDebug(this, "onStart", "Init crons");
		// Any exception skips the remaining scheduling and both resume calls; it is only logged.
		try {
			// Scan database for cron tasks, and schedule them as needed
			loadCronsFromDatabase();

			// Process and schedule
			cronInterval = app.getPolicy().getInt("mobile_cron_interval", 0);
			// A missing or 0 mobile_cron_interval disables all system upload tasks, including the
			// 6-hour data usage task.
			if (cronInterval > 0) {
				cronSchedule = toCronExpression(cronInterval);

				// Schedule system crons
				scheduleSoapCacheTask();
				scheduleGeopositionTask();
				scheduleVehicleTelemetryTask();
				scheduleServerMessagesTask();
				scheduleServerResponsesTask();
				scheduleDataUsageTask();
			}

			// Schedule ping cron
			int pingCron = app.getPolicy().getInt("mobile_ping_interval", 0);
			// The ping does not depend on mobile_cron_interval.
			if (pingCron >= 1) {
				pingSchedule = toCronExpression(pingCron);
				schedulePingTask();
			}

			// Resumed only after every task has been added.
			syncCron.resume();
			sysCron.resume();

		} catch (Exception ex) {
			LogUtils2.logError(this, "onStart", "Failed to load crons", ex);
		}
	}

	@Override
	public void onStop() {
		// onStart() clears only syncCron itself, so sysCron relies on this clear before the next
		// start.
		syncCron.pause();
		syncCron.clearTasks();

		sysCron.pause();
		sysCron.clearTasks();
	}

	@Override
	public String getDescription() {
		// Task names, sync tasks first, formatted as by ArrayList.toString(), for example "[a,
		// b]".
		ArrayList<String> scheduled = new ArrayList<String>();

		// Synchronization
		CopyOnWriteArrayList<CronTask> syncTasks = syncCron.getTasks();
		for (CronTask task : syncTasks) {
			scheduled.add(task.getName());
		}

		// System crons
		CopyOnWriteArrayList<CronTask> sysTasks = sysCron.getTasks();
		for (CronTask task : sysTasks) {
			scheduled.add(task.getName());
		}

		return scheduled.toString();
	}

	@Override
	public boolean isRealtime() {
		return false;
	}

	@Override
	public boolean isPermitted() {
		return true;
	}

	/**
	 * Stops automatic table synchronization
	 * @param from Who is trying to pause the synchronization
	 * @return True on success, false on FAIL
	 */
	public boolean pauseAutomaticSynchronization(String from) {
		// Only syncCron is paused; the system uploads keep running.
		boolean ret = syncCron.pause();
		LogUtils2.log("W", this,
				"pauseAutomaticSynchronization",
				"Cron paused by '" + from + "': "
						+ (ret ? "SUCCEED" : "FAILED"));
		return ret;
	}

	/**
	 * Resumes automatic table synchronization
	 * @param from Who is trying to resume the synchronization
	 */
	public void resumeAutomaticSynchronization(String from) {
		LogUtils2.log("W", this,
				"resumeAutomaticSynchronization", "Cron resumed by '" + from + "'");
		// Resumes even if the earlier pause reported failure.
		syncCron.resume();
	}

	/**
	 * Synchronization cron
	 * @return The synchronization cron
	 */
	public CronScheduler getSyncCron() {
		return syncCron;
	}

	/**
	 * System cron
	 * @return System cron
	 */
	public CronScheduler getSysCron() {
		return sysCron;
	}

	/** Loads every synchronization cron task from database and schedules them */
	public void loadCronsFromDatabase() {
		// Locking on syncCron serialises callers of this method, so one reload's clear and adds do
		// not interleave with another's.
		synchronized (syncCron) {
			// Clear previous task
			syncCron.clearTasks();

			// Get table
			DatabaseManager db = app.getDatabase();
			// Only rows with a non-empty crontab_schedule, added in table_order.
			Cursor cron = db
					.rawQuery("SELECT * FROM wic_sync_table_stamps WHERE LENGTH(crontab_schedule) > 0 ORDER BY table_order");
			try {
			ArrayList<String> tableChunk = db.getForeignKeyTables();
			while (cron.moveToNext()) {
				// Retrieve the name of the table to hook up
				String table = cron.getString(cron
						.getColumnIndexOrThrow("table_name"));
				// Rows whose table does not exist locally are skipped.
				if (!db.hasTable(table)) {
					LogUtils2.log("W", this, "Crontab.run", "Table " + table
							+ " not present, cron ignored");
					continue;
				}

				// Check that the table rule matches the local one
				String dbms = cron.getString(cron
						.getColumnIndexOrThrow("table_dbms"));
				String localDbms = cron.getString(cron
						.getColumnIndexOrThrow("local_dbms"));

				// Scheduled only when table_dbms equals local_dbms.
				if (!dbms.equals(localDbms)) {
					LogUtils2.log("W", this, "Crontab.run",
							"Database rule on table " + table
							+ " differs from local (" + dbms
							+ "!=" + localDbms + ")"
							+ ", cron ignored");
					continue;
				}

				// Tables returned by getForeignKeyTables() never get their own cron task here.
				if (tableChunk.contains(table)) {
					continue;
				}

				// Schedule the chunk
				syncCron.addTask(new SyncTask(syncCron, app, cron, true, false));
			}
			} finally {
				cron.close();
			}
		}
	}

	/** Schedules the upload of the geopositions */
	private void scheduleGeopositionTask() {
		// Schedule the geoposition upload
		LogUtils2.log("W", this, "__loadGeopositionsTimerSchedunling",
				"Loading task core_geoposition");
		// All interval-based system tasks share cronSchedule and a delta of 0.
		sysCron.addTask(new GeopositionUploadTask(this, sysCron,
				"core_geoposition", // Database table
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_geoposition), // Icon
				cronSchedule, // Cron schedule
				0));
	}

	/** Schedules the upload of the vehicle telemetry */
	private void scheduleVehicleTelemetryTask() {
		// Schedule the vehicle telemetry upload
		LogUtils2.log("W", this, "__loadVehicleTelemetryTimerScheduling",
				"Loading task core_vehicle_obd_telemetry");
		sysCron.addTask(new VehicleTelemetryUploadTask(this, sysCron,
				"core_vehicle_obd_telemetry", // Database table
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_geoposition), // Icon
				cronSchedule, // Cron schedule
				0));
	}

	/** Schedules the upload of the web service cache */
	private void scheduleSoapCacheTask() {
		// Schedule the cache upload
		LogUtils2.log("W", this, "__loadSOAPTimerScheduling",
				"Loading task wic_soap_set_cache");
		sysCron.addTask(new SoapCacheUploadTask(this, sysCron,
				"wic_soap_set_cache", // Database table
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_cache), // Icon
				cronSchedule, // Cron schedule
				0));
	}

	/** Schedules a ping */
	private void schedulePingTask() {
		// Schedule the ping task
		LogUtils2.log("W", this, "__loadPingScheduling",
				"Loading task ping cron:" + pingSchedule);
		sysCron.addTask(new PingUploadTask(this, sysCron, // Ping upload task
				"ping", // Task name
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_ping), // Icon
				pingSchedule, // Cron schedule
				0));
	}

	/** Retrieves the server messages */
	private void scheduleServerMessagesTask() {
		// Schedule the server messages retrieval
		LogUtils2.log("W", this, "__loadServerMessagesScheduling",
				"Loading task core_server_messages");
		sysCron.addTask(new ServerMessagesTask(this, sysCron, // Messages task
				"core_server_messages", // Database table
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_messages), // Icon
				cronSchedule, // Cron schedule
				0));
	}

	/** Retrieves the backend operations results */
	private void scheduleServerResponsesTask() {
		// Schedule the server responses retrieval
		LogUtils2.log("W", this, "__loadServerResponsesScheduling",
				"Loading task core_server_responses");
		sysCron.addTask(new ServerResponsesTask(this, sysCron, // Responses task
				"core_server_responses", // Database table
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_responses), // Icon
				cronSchedule, // Cron schedule
				0));
	}

	/** Uploads the devices data usage */
	private void scheduleDataUsageTask() {
		// Schedule the data usage task
		LogUtils2.log("W", this, "__loadDataUsageSchedunling",
				"Loading task core_app_data_usage");
		// Schedule the data usage task (every 6 hours)
		AppDataUsageTask syncDataUsage = new AppDataUsageTask(
				this,
				sysCron,
				"core_app_data_usage",
				BitmapUtils.resourceToPngBytes(app.getResources(),
						R.drawable.ic_cron_geoposition), "0 0/6 * * *", 0);
		// Fixed 6-hour schedule independent of cronInterval, plus a one-off run 5 s from now.
		sysCron.addTask(syncDataUsage);

		// Run a first time after 5 seconds
		sysCron.schedule(syncDataUsage, 5, TimeUnit.SECONDS);
	}

	/**
	 * Builds an every n-minutes expression in Cron format
	 * @param numberOfMinutes Minutes between each scheduled task
	 * @return The equivalent expression
	 */
	private String toCronExpression(int numberOfMinutes) {
		// numberOfMinutes goes in unchecked; callers pass only values of 1 or more.
		return "*/" + numberOfMinutes + " * * * *";
	}
}
