package talverix.android.service;

import android.content.Context;

import talverix.android.jdbc.memory.DBMemoryResultSet;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.service.gps.GpsTrackingService;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Holds the device services of the application (GPS tracking, the crons, activity recognition),
 * one instance per process, and starts and stops them together. Only the services whose
 * isPermitted() holds are started.
 */
public class ServiceManager {

	private static ServiceManager instance;

	private final mainApplication app;

	private final GpsTrackingService gpsService;

	private final CronTaskManager cronService;

	private final ActivityRecognitionTask activityRecognition;

	private final ArrayList<ScheduledTask> services = new ArrayList<ScheduledTask>();

	private ServiceManager(Context ctx) {
		app = (mainApplication) ctx.getApplicationContext();
		gpsService = GpsTrackingService.create(app);
		cronService = new CronTaskManager("cron", app);
		activityRecognition = new ActivityRecognitionTask("activity", app);
		services.add(gpsService);
		services.add(cronService);
		services.add(activityRecognition);
	}

	public static synchronized ServiceManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new ServiceManager(ctx);
		}
		return instance;
	}

	/** Restarts every service, so that each reads the current connection and policy */
	public void start() {
		start(false);
	}

	/**
	 * Starts the services
	 * @param keepRunning true leaves the services that already run as they are; false restarts them
	 */
	public synchronized void start(boolean keepRunning) {
		for (ScheduledTask service : services) {
			try {
				if (service.isRunning()) {
					if (keepRunning) {
						continue;
					}
					service.stop();
				}
				if (service.isPermitted()) {
					service.start();
				}
			} catch (Exception e) {
				LogUtils2.logError(this, "start", "Could not start service " + service.getName(), e);
			}
		}
	}

	/** Stops every running service */
	public synchronized void stop() {
		for (ScheduledTask service : services) {
			try {
				if (service.isRunning()) {
					service.stop();
				}
			} catch (Exception e) {
				LogUtils2.logError(this, "stop", "Could not stop service " + service.getName(), e);
			}
		}
	}

	public GpsTrackingService getGpsService() {
		return gpsService;
	}

	public CronTaskManager getCronService() {
		return cronService;
	}

	public ActivityRecognitionTask getActivityRecognitionTask() {
		return activityRecognition;
	}

	/** One row per service: its name, whether it runs, since when, and what it does */
	public DBMemoryResultSet getDatabases() throws SQLException {
		ArrayList rows = new ArrayList();
		for (ScheduledTask service : services) {
			rows.add(new Object[] { service.getName(), service.isRunning() ? "running" : "stopped",
					service.isRunning() ? service.getElapsedTime().toString() : "", service.getDescription() });
		}
		return new DBMemoryResultSet(new String[] { "service", "status", "started", "description" }, rows);
	}
}
