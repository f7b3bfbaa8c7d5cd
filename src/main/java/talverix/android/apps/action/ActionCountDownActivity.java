/*
 * Shows a countdown before a triggered action runs, and alerts the user with a repeating
 * vibration, the default alarm ringtone and a notification that offers the same confirm and cancel
 * choices as the screen. onCreate reads the countdown length in seconds and a message from the
 * launching intent, and it starts the timer only after all alerts are running. The on-screen
 * buttons lead to onOk or onCancel, which stop the timer and the alerts and then cross-fade to a
 * result label. skipDelay hands the original intent back to ActionsService with skip_delay set, so
 * the service runs the actions at once instead of opening this screen again.
 */
package talverix.android.apps.action;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.util.CrossFader;
import talverix.android.apps.widget.CircularProgressBar;
import talverix.android.font.FontUtils;

public class ActionCountDownActivity extends Activity {
	private TextView titleView;
	TextView performingView;
	private TextView cancellingView;
	CircularProgressBar progressBar;
	private View cancelButton;
	private View okButton;
	private CountDownTimer timer;
	private Ringtone ringtone;
	/**
	 * Receives the two broadcast actions fired from the notification; it is registered in onStart
	 * and unregistered in onStop, so those two calls must stay paired.
	 */
	private BroadcastReceiver receiver = new ActionCommandReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_count_down);
		Intent intent = getIntent();
		// Countdown in whole seconds; a missing extra gives 0, which leaves only the leading zero
		// in the vibration pattern and gives a zero-length timer.
		int countdown = intent.getIntExtra("assign_countdown", 0);
		String countdownMsg = intent.getStringExtra("assign_countdown_msg");
		
		titleView = (TextView) findViewById(R.id.countdown_title);
		performingView = (TextView) findViewById(R.id.countdown_performing);
		cancellingView = (TextView) findViewById(R.id.countdown_cancelling);
		progressBar = (CircularProgressBar) findViewById(R.id.countdown_bar1);
		cancelButton = findViewById(R.id.button_cancel);
		okButton = findViewById(R.id.button_ok);
		
		titleView.setText(countdownMsg);
		
		Typeface typeFace = FontUtils.loadTypeface(this, "RobotoCondensed-Regular");
		progressBar.setTypeFace(typeFace);
		titleView.setTypeface(typeFace);
		performingView.setTypeface(typeFace);
		cancellingView.setTypeface(typeFace);
		
		progressBar.setMax(countdown);
		// Converts seconds to milliseconds with a 1000 ms tick interval; a countdown of 10 runs
		// 10000 ms.
		timer = new ActionCountDownTimer(this, countdown * 1000, 1000); //each second
		
		cancelButton.setOnClickListener(new CancelClickListener(this));
		okButton.setOnClickListener(new ConfirmClickListener(this));
		
		// Both broadcasts use request code 0 but different actions, so they remain two separate
		// pending intents.
		PendingIntent doPendingIntent = 
				PendingIntent.getBroadcast(
						this, 0, new Intent("talverix.android.app.triggering.do"), 0);
		PendingIntent cancelPendingIntent = 
				PendingIntent.getBroadcast(
						this, 0, new Intent("talverix.android.app.triggering.cancel"), 0);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle((CharSequence) "Action triggered");
		notificationBuilder.setContentText(countdownMsg);
		notificationBuilder.setSmallIcon(R.drawable.ic_apps_logo);
		
		NotificationCompat.WearableExtender bigStyle = new NotificationCompat.WearableExtender();
		bigStyle.addAction(new 
				NotificationCompat.Action(R.drawable.ic_action_ok_w
						, DICConfig.getLabel("action_ok")
						, doPendingIntent));
	    bigStyle.addAction(new 
	    		NotificationCompat.Action(R.drawable.ic_action_cancel_w
	    				, DICConfig.getLabel("action_clear")
	    				, cancelPendingIntent));
	    
	    // One slot per second plus a leading zero delay, alternating 700 ms on and 300 ms off; a
	    // countdown of 4 gives {0, 700, 300, 700, 300}, so the notification vibrates for about as
	    // long as the countdown.
	    long[] vpattern = new long[countdown + 1];
	    vpattern[0] = 0;
	    for (int vx = 1; vx < vpattern.length; vx +=2) {
	    	vpattern[vx] = 700;
	    	if (vx + 1 < vpattern.length) {
	    		vpattern[vx+1] = 300;
	    	}
	    }
	    
		notificationBuilder.setVibrate(vpattern);
		notificationBuilder.extend(bigStyle);
		// stopAlerts cancels the notification by this same id, so the two values must match.
		NotificationManagerCompat.from(this).notify(138754598, notificationBuilder.build());

		Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (v.hasVibrator()) {
			// Repeat index 0 loops the whole on/off pattern until stopAlerts cancels it.
			v.vibrate(new long[] {0, 700, 300}, 0); //repeat indefinitely
		}
		//default alarm ringtone
		ringtone = RingtoneManager.getRingtone(getApplicationContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null) {
			ringtone.play();
		}
		
		timer.start();
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("talverix.android.app.triggering.do");
		filter.addAction("talverix.android.app.triggering.cancel");
		this.registerReceiver(receiver, filter);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		this.unregisterReceiver(receiver);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen silences vibration, ringtone and notification, while the timer keeps
		// running.
		stopAlerts();
	}
	
	/**
	 * Back is ignored, so the user cannot dismiss the countdown without confirming or cancelling.
	 */
	@Override
    public void onBackPressed() {
    	//do nothing
    }
	
	final void onCancel() {
		// The buttons are disabled first, so a second tap cannot run the finish steps again while
		// the fade plays.
		cancelButton.setEnabled(false);
		okButton.setEnabled(false);
		timer.cancel();
		stopAlerts();
		animateFinish(false);
	}
	
	final void onOk() {
		cancelButton.setEnabled(false);
		okButton.setEnabled(false);
		timer.cancel();
		stopAlerts();
		animateFinish(true);
		
	}
	
	final void skipDelay() {
		// Copies every extra of the launching intent, including the trigger event under "tasks",
		// and adds skip_delay so processIntent takes its immediate-execution branch.
		Intent triggerIntent = new Intent(this, ActionsService.class);
		triggerIntent.putExtras(getIntent());
		triggerIntent.putExtra("skip_delay", true);
		startService(triggerIntent);
	}
	
	final void animateFinish(boolean confirmed) {
		// Progress is reset before the chosen label fades in over the bar for 1500 ms; the
		// listener is told whether the action was confirmed.
		progressBar.setProgress(0);
		CrossFader.crossFade(confirmed ? performingView : cancellingView, progressBar, 1500, new HideAnimationListener(this, confirmed));
	}
	
	private void stopAlerts() {
		//stop vibration and ringtone
		Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		if (v.hasVibrator()) {
			v.cancel();
		}
		if (ringtone != null) {
			ringtone.stop();
		}
		NotificationManagerCompat.from(this).cancel(138754598);
	}
}
