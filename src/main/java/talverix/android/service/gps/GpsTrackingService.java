/*
 * Collects device location fixes, filters them and, in mode 2, writes them to the core_geoposition
 * table of the secondary database, grouped by a track id. The subclasses chosen by create deliver
 * fixes to onLocationChanged, which queues each one on a single-thread executor. handleLocation
 * then drops inaccurate fixes, saves the rest under their own provider or under "dis", and
 * publishes them to observers. onStart reads the policy, starts updates in mode 2 and restores the
 * open track; onStop cancels the notification, releases the wake lock and stops updates.
 * startTrack, endTrack and addMarker are driven by notification actions through
 * TrackingActionsService; they copy lastLocation and share trackId with every stored row.
 */
package talverix.android.service.gps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.widget.Toast;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.policy.Policy;
import talverix.android.service.ScheduledTask;
import talverix.android.tracking.LocationTrackerActivity;
import talverix.android.util.DialogHelper;
import talverix.android.util.NamedThreadFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Service that fetches the device location
 */

public abstract class GpsTrackingService extends ScheduledTask {

	/**
	 * From policy "gps_interval" in seconds (default 10). handleLocation and isBetterLocation multiply it
	 * by 1000 before comparing it with millisecond time differences, and showGpsMode labels it in
	 * seconds.
	 */
	protected int interval;
	/**
	 * Minimum distance in metres a fix must have moved from lastSavedLocation to be saved under
	 * its own provider; from policy "gps_distance", default 10.
	 */
	protected int distance;
	/**
	 * From policy "gps_mode", default 0. Only mode 2 starts location updates in onStart, lets
	 * storeLocation write rows, and keeps the service running in stopOnActivityDestroy;
	 * showGpsMode labels 0 as off and 1 as start.
	 */
	protected int mode;
	/**
	 * From policy "gps_priority", default 0; in this class it is only logged and reported by
	 * getDescription.
	 */
	protected int priority;

	/**
	 * Metres from lastSavedLocation to the latest fix that got past the first-fix case in
	 * handleLocation. It is stored as user_distance in every row, including marker rows, and left
	 * unchanged when a fix is saved unconditionally.
	 */
	protected double lastDistance;
	/**
	 * Cleared in onStop and printed by stopOnActivityDestroy; nothing in this class sets it to
	 * true.
	 */
	protected boolean recording;

	protected NmeaParser parser;

	private boolean active = false;

	/** Whether a location provider is enabled */
	protected boolean available;

	/** The only provider whose fixes are taken, or null to take every provider's */
	protected String filter;

	/**
	 * Latest fix that passed the accuracy check, whether or not it was stored. startTrack,
	 * endTrack and addMarker work on a copy of it and refuse to act while it is null.
	 */
	protected Location lastLocation;

	/**
	 * Reference fix for the time and distance checks in handleLocation: the last one stored under
	 * its own provider. Set to null in onStop so the first fix after a restart is stored
	 * unconditionally.
	 */
	protected Location lastSavedLocation;

	/**
	 * -1 while no track is open. startTrack sets it from the counter in core_geotrack_id, endTrack
	 * resets it to -1 and loadTrackId restores it after a start; storeLocation writes it into each
	 * row.
	 */
	private int trackId = -1;

	/**
	 * Formats each fix's own time into user_time. SimpleDateFormat is not thread-safe, and
	 * storeLocation runs on the executor as well as on callers of the track methods, so it is used
	 * only under a lock on itself.
	 */
	protected SimpleDateFormat dateFormat;

	/**
	 * Single worker thread, so fixes from onLocationChanged are handled one at a time in the order
	 * they arrive and never on the caller's thread.
	 */
	protected ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor(new NamedThreadFactory());
	/**
	 * A partial wake lock keeps the CPU running for location handling while the screen is off; it
	 * is acquired in the constructor and released in onStop.
	 */
	protected PowerManager.WakeLock wakeLock = ((PowerManager) app
			.getSystemService(Context.POWER_SERVICE))
			.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"AbstractTrackingService");
	/**
	 * Notifies observers registered through addObserver with each fix that passes the accuracy
	 * check, on the thread that ran handleLocation.
	 */
	private LocationObservable observable = new LocationObservable();

	public GpsTrackingService(String name, Context context) {
		super(name, context);
		// The wake lock is taken on construction rather than in onStart, so it is held from
		// creation until onStop.
		wakeLock.acquire();
		parser = new NmeaParser(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Picks the subclass by whether the settings report the TomTom library; both get the name
	 * "gps".
	 */
	public static GpsTrackingService create(Context context) {
		if (((mainApplication) context.getApplicationContext()).getSettings()
				.isTomtomLibraryPresent()) {
			return new TomTomGpsServiceManager("gps", context);
		}
		else {
			return new StdGpsServiceManager("gps", context);
		}
	}

	@Override
	public void onStart() {
		System.err.println(" starting gps service");
		// With no policy the settings fields keep their earlier values (0 on a first start) and no
		// updates are started; only the purge below runs.
		Policy policy = app.getPolicy();
		if (policy != null) {
			mode = policy.getInt("gps_mode", 0);
			priority = policy.getInt("gps_priority", 0);
			distance = policy.getInt("gps_distance", 10);
			interval = policy.getInt("gps_interval", 10);
			// traced mode
			if (mode == 2) {
				startLocationUpdates();
				showStartedNotification();
				loadTrackId();

			} else {
				// Outside traced mode, any tracking notification left from an earlier start is
				// removed.
				NotificationHelper.cancelNotification(
						app,
						talverix.android.notification.NotificationType.NOTIFICATION_GPS_TRACKING_STARTED);
			}

			LogUtils2.log(
					"G",
					this,
					"doStart",
					" gps_mode=" + mode + " distance=" + distance + " interval="
							+ interval + "   priority= " + priority);
		}

		try {
			// Purges this user's rows older than seven days whose location_uploaded is not 0.
			// location_time holds the insertion clock set by storeLocation, so the cutoff is now
			// minus 604,800,000 ms. This runs even without a policy, and a failure is only logged.
			int deleted = app
					.getSecondaryDatabase()
					.deleteWhere(
							"core_geoposition",
							"location_time < ? AND location_uploaded != ? AND user_code= ? ",
							new String[] { String.valueOf(System.currentTimeMillis()-(DateUtils.DAY_IN_MILLIS*7)),
								String.valueOf(0),
								app.getConnection().getUserCode() });

			LogUtils2.logDebug(
					GpsTrackingService.this,
					"__createSystemTablesIfNeed",
					" Deleted " + deleted
							+ " rows(s) from core_geoposition");

		} catch (Exception e) {
			LogUtils2.logError(this, "doStart",
					"Could not delete geopositions", e);
		}
	}

	/**
	 * Stops the service
	 */
	@Override
	public void onStop() {

		LogUtils2.log("D", this, "doStop",
				"GpsServiceManager Destroyed");

		NotificationHelper
				.cancelNotification(
						app,
						talverix.android.notification.NotificationType.NOTIFICATION_GPS_TRACKING_STARTED);
		lastSavedLocation = null;
		recording = false;
		// A reference-counted wake lock throws when released while not held, so it is released
		// only if held.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		stopLocationUpdates();

		LogUtils2.log("G", GpsTrackingService.this,
				"stopPeriodicUpdates", " Stopping GoogleTracking location updates");
	}



	@Override
	public String getDescription() {
		return "gps_mode: " + mode + ",gps_priority:" + priority
				+ ",gps_distance:" + distance + ", gps_interval:" + interval;
	}

	/**
	 * Returns at once; the accuracy, time and distance checks and the database write run later on
	 * the executor through LocationSaveTask.
	 */
	public void onLocationChanged(Location location) {
		executor.submit(new LocationSaveTask(this, location));

	}

	void handleLocation(Location location) {
		// A fix reporting accuracy of 100 m or more is dropped entirely: it is not stored, not
		// published, and lastLocation stays as it was. A fix with no accuracy passes.
		if (location.hasAccuracy() && location.getAccuracy() >= 100) {
			LogUtils2.logDebug(
					this,
					"onLocationChangedAsync",
					"Ignore onLocationChangedAsync. Poor accuracy."
							+ "hasAccuracy =" + location.hasAccuracy()
							+ " accurancy= "
							+ (location.hasAccuracy() ? location.getAccuracy()
									: "null"));
		} else {
			// A zero time is replaced with now so the interval check and user_time get a usable
			// value.
			if (location.getTime() == 0) {
				location.setTime(System.currentTimeMillis());
			}
			// The first fix since creation, or since onStop cleared lastSavedLocation, is stored
			// without the distance and interval checks and becomes the reference.
			if (lastLocation == null || lastSavedLocation == null) {
				lastSavedLocation = location;
				storeLocation(location,location.getProvider());
			} else {
				lastDistance = (lastSavedLocation == null) ? 0 : location
						.distanceTo(lastSavedLocation);
				long timeTo = location.getTime() - lastSavedLocation.getTime();
				// Both limits must be met. With interval 10 and distance 10, a fix 12 s and 15 m
				// after the reference gives 12000 >= 10000 and 15 >= 10, so it is stored under its
				// own provider and becomes the new reference; 12 s but 4 m falls to the else
				// branch.
				if ((timeTo >= getInterval() * 1000)
						&& (lastDistance >= distance)) {
					lastSavedLocation = location;
					storeLocation(location,location.getProvider());
				} else {
					LogUtils2
					.log("G",
							this,
							"onLocationChangedAsync",
							"Saving location with \"discard\" provider, because location is not within parameters [dr="
								+ lastDistance
								+ ", dt = "
								+ timeTo
								+ "], parameters = [dist="
								+ distance
								+ ", interval = "
								+ getInterval() * 1000
								+ "]");

					// Rejected fixes are still written, as provider "dis", and the reference is
					// left unchanged, so the next fix is measured against the same older one.
					storeLocation(location,"dis");
				}
			}
			// Every fix that passed the accuracy check becomes lastLocation and is published,
			// stored or not.
			updateLastLocation(location);

		}
	}

	public int getMode() {
		return mode;
	}

	public int getDistance() {
		return distance;
	}

	public int getInterval() {
		return interval;
	}

	public NmeaParser getParser() {
		return parser;
	}

	/**
	 * An external GPS (Bluetooth NMEA) publishes its fixes under the "ext" provider; while it is
	 * on, only those fixes are taken.
	 */
	public void setExternalGps(boolean external) {
		filter = external ? "ext" : null;
		setMockEnabled(external);
	}

	/**
	 * A null filter accepts every fix; otherwise the provider must match exactly, so a fix with a
	 * null provider is rejected.
	 */
	protected boolean accept(String filter, Location location) {
		return filter == null || filter.equals(location.getProvider());
	}

	/** Determines whether one Location reading is better than the current Location fix
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  * @param location  The new Location that you want to evaluate
	  */
	 protected boolean isBetterLocation(Location currentBestLocation, Location location) {
		 boolean result;
		 
	     if (currentBestLocation == null) { 
	    	 result = true;
	     }else { 
		    	 
		    	 // Tolerance is five intervals in seconds; with interval 10 it is 50 s, compared
		    	 // below against millisecond deltas as 50000. A fix 60 s newer (60000) wins
		    	 // whatever its accuracy; one 60 s older loses.
		    	 long timeTolerance = 5 * getInterval() ;
			     // Check whether the new location fix is newer or older
			     long timeDelta = location.getTime() - currentBestLocation.getTime();
			     boolean isSignificantlyNewer = timeDelta > timeTolerance*1000;
			     boolean isSignificantlyOlder = timeDelta < -timeTolerance*1000;
			     boolean isNewer = timeDelta > 0;
			     double speed = (timeDelta > 0)? lastDistance/timeDelta : 0;
		
			     if (isSignificantlyNewer) {
			         LogUtils2.log("D",this,"__isBetterLocation","true - isSignificantlyNewer");
		             // Much newer than the current location: the user has likely moved
		        	 result = true;
		         } else if (isSignificantlyOlder) {
		             // Much older than the current location: it must be worse
			         LogUtils2.log("D",this,"__isBetterLocation","false - isSignificantlyOlder");
		        	 result = false;
		         } else {
			      // Check whether the new location fix is more or less accurate
			     int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			     boolean isLessAccurate = accuracyDelta > 0;
			     boolean isMoreAccurate = accuracyDelta < 0;
			     // More than 200 m worse.
			     boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			
			     // Check if the old and new location are from the same provider
			     boolean isFromSameProvider = isSameProvider(location.getProvider(),
			             currentBestLocation.getProvider());
			
			     // Determine location quality using a combination of timeDelta and accuracyDelta
			     if (isMoreAccurate) {
				     // Checks run in this order: more accurate wins; then newer and not less
				     // accurate; then newer, at most 200 m worse and from the same provider.
				     // Example: a fix 5 s newer with accuracy 80 against 20 (delta 60) is better
				     // only if both came from the same provider.
				     LogUtils2.log("D",this,"__isBetterLocation","true - isMoreAccurate");
			    	 result = true;
			     } else if (isNewer && !isLessAccurate) {
				     LogUtils2.log("D",this,"__isBetterLocation","true - isNewer("+isNewer+") && !isLessAccurate("+isLessAccurate+")");
			    	 result = true;
			     } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				     LogUtils2.log("D",this,"__isBetterLocation","true - isNewer("+isNewer+") && !isSignificantlyLessAccurate("+isSignificantlyLessAccurate+") && isFromSameProvider("+isFromSameProvider+")");
				     result = true;
			     } else {
				     LogUtils2.log("D",this,"__isBetterLocation","false - N/A");
			    	 result = false;
			     }
		 }
	    }
		 return result;
	}

	/** Checks whether two providers are the same */
	 protected boolean isSameProvider(String provider1, String provider2) {
		 boolean result;
		 // Null-safe: two null providers count as the same, a null and a non-null do not.
		 if (provider1 == null) {
			 result = provider2 == null;
		 } else {
			 result = provider1.equals(provider2);
		 }
		 return result;
	 }
	 
	/**
	 * Writes one core_geoposition row under the current trackId, which is -1 when no track is
	 * open. Outside mode 2 it does nothing, so fixes and track markers are dropped silently.
	 */
	private void storeLocation(Location location, String provider) {
		// only stored in traced mode
		if (getMode() == 2) {
			
			if (location == null) {
				LogUtils2.logDebug(this, "__saveLocation",
						"Trying to save null location");
			}

			LogUtils2.log("G", GpsTrackingService.this,
					"onLocationChanged",
					"Saving location  " + location.toString());

			try {
				ContentValues values = new ContentValues();

				values.put("user_code", app
						.getConnection().getUserCode());
				values.put("location_id", (Integer) null);
				// location_time is the insertion clock and drives the seven-day purge in onStart;
				// user_time below keeps the fix's own time.
				values.put("location_time", System.currentTimeMillis());
				values.put("track_id", getTrackId());
				values.put("provider", provider);
				values.put("user_latitude", location.getLatitude());
				values.put("user_longitude", location.getLongitude());
				values.put("user_altitude", location.getAltitude());
				values.put("user_accuracy", location.getAccuracy());
				values.put("user_speed", location.getSpeed());
				values.put("user_bearing", location.getBearing());
				values.put("user_distance",lastDistance );
				synchronized (dateFormat) {
					values.put("user_time", dateFormat.format(new Date(location.getTime())));
				}

				// A failed insert or broadcast is logged and swallowed, so callers such as
				// startTrack cannot tell that the row was not written.
				app.getSecondaryDatabase().insertRow("core_geoposition",values);

				// Listeners are told only after the insert succeeded; the fix travels as the
				// "location" extra.
				final Intent intentLocationReceived = new Intent(
						"talverix.android.intent.action.LOCATION_RECEIVED");
				intentLocationReceived.putExtra("location", location);
				app.sendBroadcast(intentLocationReceived);

				LogUtils2.log("D", GpsTrackingService.this,
						"__saveLocation", "stored location(s), location="
								+ location);
			} catch (Exception e) {
				LogUtils2.log("E", GpsTrackingService.this,
						"__saveLocation", "failed location(s) to store in db", e);

			}
		}
	}

	/**
	 * Example: mode 2, distance 10, interval 10 and trackId 3 give "GPS trace 10 m, + 10 s, id=3",
	 * which is logged and shown as a long toast.
	 */
	public void showGpsMode() {

		int gpsDistance = getDistance();
		int gpsInterval = getInterval();
		String str = "";
		switch (getMode()) {
		case 0:
			str = "GPS off";
			break;
		case 1:
			str = "GPS start " + gpsDistance + " m, + " + gpsInterval + " s";
			break;
		case 2:
			str = "GPS trace " + gpsDistance + " m, + " + gpsInterval
					+ " s, id=" + trackId;
			break;
		default:
			str = "GPS unknown mode " + getMode();
			break;
		}
		LogUtils2.log("G", this, "showGPSMode", str);
		Toast.makeText(app, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Observers are called synchronously on the thread running handleLocation, the executor for
	 * fixes from onLocationChanged, so a slow observer delays the next fix.
	 */
	public void addObserver(Observer observer) {
		observable.addObserver(observer);
	}

	public void removeObserver(Observer observer) {
		observable.deleteObserver(observer);
	}

	private class LocationObservable extends Observable {
		public void publish(Location location) {
			// setChanged is required because Observable.notifyObservers does nothing unless the
			// changed flag is set; notifying clears the flag again.
			setChanged();
			notifyObservers(location);
		}
	}

	private void updateLastLocation(Location location) {
		lastLocation = location;
		observable.publish(lastLocation);

	}

	public Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Writes a "fin" row under the current track before clearing it, and loadTrackId reads these
	 * rows. The time is set on a copy of lastLocation, so the shared object keeps its fix time.
	 */
	public void endTrack(Context context) {
		Location location = getLastLocation();
		if (location == null) {
			DialogHelper
			.showToast(context,
					"Failed to perform action because location is not available");
		}
		else {
			location = new Location(location);
			location.setTime(System.currentTimeMillis());
				storeLocation(location,"fin");
				// Reset after storeLocation so the "fin" row carries the closing track's id. There
				// is no check that a track is open, and the reset also happens outside mode 2,
				// where no row is written.
				trackId = -1;
			}
	}

	/**
	 * Opens a new track from the last known fix; with no fix yet it only shows a toast and leaves
	 * trackId unchanged.
	 */
	public void startTrack(Context context) {
		Location location = getLastLocation();
		if (location == null) {
			DialogHelper
			.showToast(context,
					"Failed to perform action because location is not available");
		}
		else {
				
			// The per-connection counter in core_geotrack_id holds the last track id handed out, 0
			// when no row exists. Example: a stored 4 gives trackId 5, which is written back and
			// carried by the "ini" row; with no row the first track is 1.
			DatabaseManager db = app.getSecondaryDatabase();
			
			// get trackId		
			trackId = queryTrackId()+1;
					
			// store the incremented trackId
			ContentValues values = new ContentValues();
			values.put("connection_uuid", app.getConnection().getConnectionUuid());
			values.put("track_id", trackId);			
			// CONFLICT_REPLACE makes a clash with an existing row replace it instead of failing
			// the insert.
			db.getDatabase().insertWithConflict("core_geotrack_id", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			
			DialogHelper
			.showToast(app,
					app.getString(R.string.menu_map_new_track)+" = "+trackId);

			
			location = new Location(location);
			location.setTime(System.currentTimeMillis());
			storeLocation(location,"ini");
		}
	}

	
	/**
	 * Writes a marker row with the given provider under the current trackId, on a copy of
	 * lastLocation stamped with now. "sto" shows the new-stop message; any other provider shows
	 * the new-POI message.
	 */
	public void addMarker(Context context, String provider) {
			Location location = getLastLocation();
			if (location == null) {
				DialogHelper
				.showToast(context,
						"Failed to perform action because location is not available");
			}
			else {
				location = new Location(location);
				location.setTime(System.currentTimeMillis());
				storeLocation(location,provider);
				DialogHelper
				.showToast(app,
						provider.equals("sto")?R.string.menu_map_new_marker:R.string.menu_map_new_poi);
			}

	}

	/**
	 * Restores trackId after a start from the ini and fin rows of the latest counter value for
	 * this user.
	 */
	public void loadTrackId() {
		Cursor cursor = null;
		try {
			DatabaseManager db = app.getSecondaryDatabase();
			
			int trackIdTmp = queryTrackId();
			
			// With no counter row yet, the counter is seeded with 1 and trackId is left as it was;
			// the next startTrack then hands out 2.
			if (trackIdTmp == 0) {
				ContentValues values = new ContentValues();
				values.put("connection_uuid", app.getConnection().getConnectionUuid());
				values.put("track_id", 1);			
				app.getSecondaryDatabase().getDatabase().insertWithConflict("core_geotrack_id", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			else {			
				// Fetches the "ini" and "fin" rows of the counter's latest track for this user,
				// newest first.
				cursor = db.rawQueryArgs("  SELECT provider\t\t\t\t\t    FROM core_geoposition \t\t\t   WHERE provider IN ( ?, ?) \t\t     AND track_id = ? \t\t\t\t     AND user_code = ? \t\t\tORDER BY user_time DESC",
						new String[] { "ini", "fin", String.valueOf(trackIdTmp), app.getConnection().getUserCode() });
				
			
				int cnt = cursor.getCount();
				if (cursor.moveToNext()) {
					
					// Exactly one "ini" row means the track is still open, so its id is restored.
					// A lone "fin", or two or more rows, means it was closed, giving -1; no rows
					// leave trackId unchanged. Example: counter 5 with only an "ini" row for track
					// 5 gives trackId 5.
					switch (cnt) {
					case 1:
						String provider = cursor.getString(cursor.getColumnIndexOrThrow("provider"));
						if ("ini".equals(provider)) {
							trackId = trackIdTmp;
						}
						else if ("fin".equals(provider)) {
							trackId=-1;
						}
						break;
					case 2:
						trackId = -1;
						break;
					default:
						trackId = -1;
						break;
					}
				}
				cursor.close();
			}		
		} catch (Exception e) {
			// Errors, including a failing counter query, are logged and leave trackId as it was.
			LogUtils2.logError(this, "loadTrackId",
					"Eror when getting next track id", e);
		}

	}

	public int getTrackId() {
		return trackId;
	}

	/**
	 * Called when the activity goes away: outside traced mode the service stops, while in mode 2
	 * it keeps tracking.
	 */
	public void stopOnActivityDestroy() {
		System.err.println("m_is_recording "+recording);
		if (getMode() != 2) {
			LogUtils2
			.log("D", this,
					"stopGPSServiceOnActivityDestroy",
					"disconnecting GPS cause mode not TRACE");
			stop();

		}
	}

	
	/**
	 * Posts the idle tracking notification with start-track (1) and new-POI (4) buttons, which
	 * reach TrackingActionsService; tapping it opens LocationTrackerActivity only when the
	 * settings enable that.
	 */
	public void showStartedNotification() {
		
		Intent resultIntent = (app.getSettings().isTrackerActivityEnabled())?new Intent(app,
				LocationTrackerActivity.class):null;
		
		NotificationType type = NotificationType.NOTIFICATION_GPS_TRACKING_STARTED;
		

		NotificationCompat.Action action1 = new NotificationCompat.Action(
				R.drawable.ic_action_start_track_notification,
				app.getResources().getString(R.string.menu_tracking_notification_start),
				createActionPendingIntent(1));

		NotificationCompat.Action action2 = new NotificationCompat.Action(
				R.drawable.ic_action_track_poi_notification,
				app.getResources().getString(R.string.menu_tracking_notification_new_poi),
				createActionPendingIntent(4));
								
		NotificationCompat.Builder builder = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {action1,action2} , false);
		
		// Ongoing, so the user cannot swipe it away while tracking runs.
		builder.setOngoing(true);
		builder.setGroup("talverix.android.tracking.notification.GROUP");
		builder.setLocalOnly(true);
		
		NotificationCompat.Action action1b = new NotificationCompat.Action(
				R.drawable.ic_action_start_track_notification_w,
				app.getResources().getString(R.string.menu_tracking_notification_start),
				createActionPendingIntent(1));

		NotificationCompat.Action action2b = new NotificationCompat.Action(
				R.drawable.ic_action_track_poi_notification_w,
				app.getResources().getString(R.string.menu_tracking_notification_new_poi),
				createActionPendingIntent(4));
								
		NotificationCompat.Builder builderb = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {action1b,action2b} , true);
		
		builderb.setOngoing(false);
		builderb.setGroup("talverix.android.tracking.notification.GROUP");	
		
		NotificationManager mNotificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// All tracking notifications share this type's id, so each one replaces whichever of
		// started, recording or undo is showing.
		mNotificationManager.notify(type.getValue(), builder.build());
	}

	/**
	 * Posts the notification for an open track with end-track (2), new-stop (3) and new-POI (4)
	 * buttons.
	 */
	public void showRecordingNotification() {
		
		Intent resultIntent = (app.getSettings().isTrackerActivityEnabled())?new Intent(app,
				LocationTrackerActivity.class):null;
		
		NotificationCompat.Action action1 = new NotificationCompat.Action(
				R.drawable.ic_action_end_track_notification,
				app.getResources().getString(R.string.menu_tracking_notification_end),
				createActionPendingIntent(2));

		NotificationCompat.Action action2 = new NotificationCompat.Action(
				R.drawable.ic_action_track_stop_notification,
				app.getResources().getString(R.string.menu_tracking_notification_new_stop),
				createActionPendingIntent(3));
		
		NotificationCompat.Action action3 = new NotificationCompat.Action(
				R.drawable.ic_action_track_poi_notification,
				app.getResources().getString(R.string.menu_tracking_notification_new_poi),
				createActionPendingIntent(4));
				
		NotificationType type = NotificationType.NOTIFICATION_GPS_TRACKING_STARTED;
		NotificationCompat.Builder builder = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {action1,action2,action3}  , false);
		
		builder.setOngoing(true);
		builder.setLocalOnly(true);
		builder.setGroup("talverix.android.tracking.notification.GROUP");

		
		NotificationCompat.Action action1b = new NotificationCompat.Action(
				R.drawable.ic_action_end_track_notification_w,
				app.getResources().getString(R.string.menu_tracking_notification_end),
				createActionPendingIntent(2));

		NotificationCompat.Action action2b = new NotificationCompat.Action(
				R.drawable.ic_action_track_stop_notification_w,
				app.getResources().getString(R.string.menu_tracking_notification_new_stop),
				createActionPendingIntent(3));
		
		NotificationCompat.Action action3b = new NotificationCompat.Action(
				R.drawable.ic_action_track_poi_notification_w,
				app.getResources().getString(R.string.menu_tracking_notification_new_poi),
				createActionPendingIntent(4));
				
		NotificationCompat.Builder builderb = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {action1b,action2b,action3b} , true);
		
		builderb.setOngoing(false);
		builderb.setGroup("talverix.android.tracking.notification.GROUP");
		
		NotificationManager mNotificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(type.getValue(), builder.build());
	}

	public abstract void publishLocation(Location location);

	/**
	 * Called by setExternalGps with the new external state.
	 */
	public abstract void setMockEnabled(boolean enabled);
	
	/**
	 * Replaces the tracking notification with one undo button carrying the pending action code,
	 * shown during the delay that TrackingActionsService applies to start and end track.
	 */
	public void showUndoNotification(final int undoAction) {
		
		Intent resultIntent = (app.getSettings().isTrackerActivityEnabled())?new Intent(app,
				LocationTrackerActivity.class):null;
		
		NotificationCompat.Action action = new NotificationCompat.Action(
				R.drawable.ic_action_track_undo,
				app.getResources().getString(R.string.action_undo),
				createUndoPendingIntent(undoAction));
								
		NotificationType type = NotificationType.NOTIFICATION_GPS_TRACKING_STARTED;
		NotificationCompat.Builder builder = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {action} , false);
		builder.setOngoing(true);
		builder.setGroup("talverix.android.tracking.notification.GROUP");
		builder.setLocalOnly(true);
		
		
		NotificationCompat.Action actionb = new NotificationCompat.Action(
				R.drawable.ic_action_track_undo_w,
				app.getResources().getString(R.string.action_undo),
				createUndoPendingIntent(undoAction));
								
		NotificationCompat.Builder builderb = NotificationHelper.buildNotification(app, type,
				"Axional mobile", "Tracking service started", resultIntent, new NotificationCompat.Action[] {actionb} , true);
		builderb.setOngoing(false);
		builderb.setGroup("talverix.android.tracking.notification.GROUP");
		
		NotificationManager mNotificationManager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(type.getValue(), builder.build());
	}
	

	/**
	 * Every pending intent uses request code 0 with FLAG_UPDATE_CURRENT; the random action set in
	 * createUndoIntent keeps each one distinct.
	 */
	public PendingIntent createUndoPendingIntent(int undoAction) {
		return PendingIntent.getService(app, 0, createUndoIntent(undoAction), PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public Intent createUndoIntent(int undoAction) {
		Intent intent = new Intent(app,TrackingActionsService.class);
		// PendingIntents are matched by Intent.filterEquals, which ignores extras. A unique action
		// per intent stops one button's pending intent from being reused, with its extras
		// overwritten by another's.
		intent.setAction(UUID.randomUUID().toString());
		// 5 = undo action
		intent.putExtra("action",5);
		// 1 or 2: the delayed message code that the undo cancels.
		intent.putExtra("undo_action", undoAction);
		return intent;
	}
	
	
	
	public PendingIntent createActionPendingIntent(int action) {
		return PendingIntent.getService(app, 0, createActionIntent(action), PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public Intent createActionIntent(int action) {
		Intent intent = new Intent(app,TrackingActionsService.class);
		
		// Unique action for the same reason as in createUndoIntent.
		intent.setAction(UUID.randomUUID().toString());
		intent.putExtra("action",action);
		return intent;
	}
	
	/**
	 * Reads the track counter for the current connection, 0 when it has no row. Only the first row
	 * is read, and the cursor is closed in finally even when returning.
	 */
	private int queryTrackId() {
		Cursor cursor = null;
		try {
			cursor = app.getSecondaryDatabase().getDatabase().rawQueryArgs("SELECT track_id FROM core_geotrack_id WHERE connection_uuid = ? ", new String[]{app.getConnection().getConnectionUuid()});
		
			if (cursor.moveToNext()) {
				return cursor.getInt(cursor.getColumnIndexOrThrow("track_id")); 
			}
			else { 
				return 0;
			}
		}
		finally {
			if (cursor !=null) {
				cursor.close();
			}
		}		
	}
	

	protected abstract void registerListeners();
	
	/**
	 * Called by onStart in mode 2; stopLocationUpdates is called by onStop in every mode.
	 */
	protected abstract void startLocationUpdates();

	protected abstract void stopLocationUpdates();
	
	

}
