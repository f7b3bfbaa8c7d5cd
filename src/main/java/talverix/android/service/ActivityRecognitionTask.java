package talverix.android.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.DetectedActivity;

import talverix.android.log.LogUtils2;
import talverix.android.service.util.ActivityRecognitionIntentService;
import talverix.android.tracking.GooglePlayServicesMissingActivity;
import talverix.android.util.device.DeviceInfo;

/**
 * Requests activity updates every 120 s from Play services, delivered to
 * ActivityRecognitionIntentService; setActivity() stores the latest result.
 */
public class ActivityRecognitionTask extends ScheduledTask implements
		ConnectionCallbacks, OnConnectionFailedListener {

	/** Connection to google play services */
	private GoogleApiClient client;
	/**
	 * Until setActivity() is first called, the type is UNKNOWN, the confidence is -1 and the time
	 * is the construction time.
	 */
	private int activityType = DetectedActivity.UNKNOWN;
	private int confidence = -1;
	private long lastUpdateTime = System.currentTimeMillis();

	/**
	 * Creates the service
	 * 
	 * @param name
	 *            Service name (identification)
	 * @param ctx
	 *            Owner context (used for accessing system configuration)
	 */
	public ActivityRecognitionTask(String name, Context ctx) {
		super(name, ctx);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Display the connection status
		Intent missingPlayServices = new Intent(app,
				GooglePlayServicesMissingActivity.class);
		missingPlayServices.putExtra("servicesConnected", false);
		missingPlayServices.putExtra("resultCode",
				connectionResult.getErrorCode());

		// Required because the activity is started from the application context, not from an
		// Activity.
		missingPlayServices.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(missingPlayServices);
	}

	/**
	 * Each call replaces the previous result and stamps the current time.
	 */
	public void setActivity(int activity, int confidence) {
		this.activityType = activity;
		this.confidence = confidence;
		this.lastUpdateTime = System.currentTimeMillis();
	}

	public int getActivityType() {
		return activityType;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Play services are checked again on connect; on failure the missing services screen is
		// shown and no updates are requested.
		if (!checkPlayServices()) {
			return;
		}

		// Get request
		Intent activitiesService = new Intent(app,
				ActivityRecognitionIntentService.class);

		// Same target and request code 0 as in onStop(), so removeActivityUpdates there matches
		// this PendingIntent.
		PendingIntent pCallbackIntent = PendingIntent.getService(app, 0,
				activitiesService, PendingIntent.FLAG_UPDATE_CURRENT);

		// Start activity updates every 120 seconds
		ActivityRecognition.ActivityRecognitionApi.
				requestActivityUpdates(client,
				120000L,
				pCallbackIntent);
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * is missing, the missing services screen is shown.
	 */
	private boolean checkPlayServices() {
		// Check whether activity recognition is available on the current device
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);

		boolean servicesConnected = resultCode == ConnectionResult.SUCCESS;
		if (!servicesConnected) {
			LogUtils2.log("G", this, "servicesConnected", " Not connected "
					+ " resultCode = " + resultCode);

			// Display the connection status
			Intent missingPlayServices = new Intent(app,
					GooglePlayServicesMissingActivity.class);
			missingPlayServices.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			missingPlayServices.putExtra("servicesConnected", false);
			missingPlayServices.putExtra("resultCode", resultCode);

			app.startActivity(missingPlayServices);
		}
		return servicesConnected;
	}

	/** Implementation to start the service (called internally) */
	protected void onStart() {

		// Without the permission nothing connects, yet start() has already marked the task
		// running.
		boolean allow = DeviceInfo.hasPermission(app,
				"com.google.android.gms.permission.ACTIVITY_RECOGNITION");
		if (!allow) {
			return;
		}

		// The client is built once and reused across stop and start cycles.
		if (client == null) {
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(app);
			builder.addApi(ActivityRecognition.API);
			client = builder.addConnectionCallbacks(ActivityRecognitionTask.this)
					.addOnConnectionFailedListener(ActivityRecognitionTask.this).build();
		}

		// Updates are requested only from onConnected, after this connect succeeds.
		if (!client.isConnected()) {
			client.connect();
		}
	}

	/** Implementation to stop the service (called internally) */
	protected void onStop() {
		Intent intent = new Intent(app, ActivityRecognitionIntentService.class);
		PendingIntent pIntent = PendingIntent.getService(app, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Updates are removed only while connected; a client that is still connecting is
		// disconnected.
		if (client != null && client.isConnected()) {
			ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(
					client, pIntent);
			client.disconnect();
		} else if (client != null && client.isConnecting()) {
			client.disconnect();
		}
	}

	@Override
	public String getDescription() {
		// The interval here is text only; keep it equal to the 120000L passed in onConnected.
		return "Interval [120000ms]" + " last activity:[" + activityType + "]";
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only logged; nothing here reconnects.
		LogUtils2.log("G", this, "onDisconnected",
				" Disconnected from Google Play Servicesactivity recognition");
	}

	public boolean isRealtime() {
		return true;
	}

	@Override
	public boolean isPermitted() {
		return DeviceInfo.hasPermission(app, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
	}
}
