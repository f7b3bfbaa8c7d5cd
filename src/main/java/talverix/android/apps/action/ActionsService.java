/*
 * Receives trigger intents and either opens the countdown screen or runs the event's actions; it
 * also switches the accelerometer and media button listeners on or off. An intent with a
 * TriggerEvent under "tasks" runs at once when skip_delay is set or the countdown is zero or less;
 * otherwise ActionCountDownActivity starts and later calls back with skip_delay. Actions are
 * queued on a single-thread executor, so they run one at a time in submission order. An action
 * that needs an Activity ends the loop and passes the event to ActionsGatewayActivity, which
 * starts this service again to carry on.
 */
package talverix.android.apps.action;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.actions.receiver.JackReceiver;
import talverix.android.apps.actions.receiver.ShakeSensorListener;
import talverix.android.apps.actions.types.AbstractAction;
import talverix.android.apps.log.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActionsService extends Service implements LocationListener {

	private LocationManager locationManager;
	private AudioManager audioManager;
	private ComponentName jackComponent;
	private String provider;
	/**
	 * With a single worker thread, ActionExecutor tasks never overlap and keep the order in which
	 * the loop submitted them.
	 */
	private ExecutorService executor;
	private ShakeSensorListener sensorListener;
	private boolean sensorEnabled;
	private boolean jackEnabled;
		
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get the location manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
	    audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    
	    jackComponent = new ComponentName(getPackageName(), JackReceiver.class.getName());
		
	    // Define the criteria how to select the location provider -> use
	    // default
	    Criteria criteria = new Criteria();
	    // With enabledOnly set to true, only a currently enabled provider is chosen, so this is
	    // null when none is on.
	    provider = locationManager.getBestProvider(criteria, true);

	    executor = Executors.newSingleThreadScheduledExecutor();
	    //acceleration listener, registered on request
	    sensorListener = new ShakeSensorListener(this);
		
		try {
			AppBootstrap.getInstance(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (executor != null) {
			// shutdown lets actions that were already submitted finish, but the executor accepts
			// no new ones.
			executor.shutdown();
		}
		SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		// The flags mirror the registrations, so teardown undoes only what processIntent actually
		// registered.
		if (sensorListener != null && sensorEnabled) {
			sensorManager.unregisterListener(sensorListener);
			sensorEnabled = false;
		}
		if (jackEnabled) {
			audioManager.unregisterMediaButtonEventReceiver(jackComponent);
			jackEnabled = false;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		processIntent(intent);
		// Not sticky: after the process is killed, the service is not recreated until another
		// intent arrives.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private void processIntent(Intent triggerIntent) {
		Bundle extras = triggerIntent.getExtras();
		if (extras == null) {
			return ;
		}
		TriggerEvent event = (TriggerEvent) extras.getParcelable("tasks");
		if (event != null) {
			//show the countdown or execute the actions right away
			if (extras.getBoolean("skip_delay", false) || event.getCountdown() <= 0) {
				// Each pass takes the event's current action, for as long as advanceAction returns
				// true.
				while (event.advanceAction() == true) {
					AbstractAction action = event.getCurrentAction();
					try {
						// Recording the trigger with the last known location may throw; the error
						// is only logged, and the action still runs.
						event.recordTrigger(this, locationManager.getLastKnownLocation(provider));
					} catch (Exception e) {
						LogUtils.error(this, "processIntent", "An error ocuured when login action " + action, e);
					}
					SystemClock.sleep(250);
					// An action that needs an Activity is not queued here; the loop stops, and
					// later actions wait until the gateway starts this service again with
					// skip_delay.
					if (action.needsActivity()) {
						Intent skipDelay = new Intent(ActionsService.this, ActionsGatewayActivity.class);
						skipDelay.putExtra("tasks", event);
						skipDelay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(skipDelay);
						break;
					}
					executor.submit(new ActionExecutor(this, action, event));
				}
			} else {
				Intent countdown = new Intent(this, ActionCountDownActivity.class);
				// Copies all the original extras, including the event, so the countdown screen can
				// pass them back unchanged through skipDelay.
				countdown.putExtras(triggerIntent);
				countdown.putExtra("assign_countdown", event.getCountdown());
				countdown.putExtra("assign_countdown_msg", event.getCountdownMessage());
				countdown.putExtra("action_tabori", event.getTabName());
				countdown.putExtra("action_code", event.getActionCode());
				countdown.putExtra("action_name", event.getActionName());
				countdown.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(countdown);
			}
			return ;
		} else {
			// Each intent handles only one listener switch; when both keys are present, only the
			// accelerometer one is applied.
			if (extras.containsKey("ENABLE_ACCELERATION_LISTENER")) {
				SensorManager sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
				if (extras.getBoolean("ENABLE_ACCELERATION_LISTENER", false)) {
					if (!sensorEnabled) {
						// The last argument is the sampling period in microseconds: 30000, about
						// 33 samples per second.
						sensorManager.registerListener(
								sensorListener
								, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
								, 30000
								);
						sensorEnabled = true;
					}
				} else if (sensorEnabled) {
					sensorManager.unregisterListener(sensorListener);
					sensorEnabled = false;
				}
			} else if (extras.containsKey("ENABLE_JACK_LISTENER")) {
				if (extras.getBoolean("ENABLE_JACK_LISTENER", false)) {
					// jackEnabled stops the receiver from being registered twice, or unregistered
					// when it was never registered.
					if (!jackEnabled) {
						audioManager.registerMediaButtonEventReceiver(jackComponent);
						jackEnabled = true;
					}
				} else if (jackEnabled) {
					audioManager.unregisterMediaButtonEventReceiver(jackComponent);
					jackEnabled = false;
				}
			}
		}
	}
	
	/**
	 * No location updates are requested here; positions come only from getLastKnownLocation, so
	 * these callbacks do nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

}
