/*
 * Counts quick presses of a headset media key and fires one jack trigger per burst. The first
 * press marks a trigger as pending and starts a background task that waits one second. Presses
 * that arrive while the trigger is pending and within two seconds of the previous one raise the
 * count, up to three. When the task finishes, the count in the shared JackPressState is loaded as
 * a jack event and sent to ActionsService.
 */
package talverix.android.apps.actions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;

import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;

public class JackReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent keyEvent = ((KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT"));
		final int keyAction = keyEvent.getAction();
		JackPressState jackPress = JackPressState.getInstance();

		final long current = System.currentTimeMillis();
		final long last = jackPress.getLastPressTime();
		// Absolute gap between now and the previous press, in milliseconds.
		long timeRemaining = last - current;
		if (timeRemaining<0) timeRemaining *= -1;
		
		// Only key-down events count, so each press is counted once.
		if (keyAction == KeyEvent.ACTION_DOWN) {
			// A gap of more than 2 seconds, or a press after the trigger has fired, starts a new sequence.
			if (timeRemaining>2*1000 || !jackPress.triggerPending){
				jackPress.setLastPressTime(current, context);
				jackPress.setPressCount(1, context);
			}
			else{
				// The count stops at 3, and further presses in the same burst are ignored.
				// Example: presses at 0 and 400 ms give a count of 2 when the task fires near 1000
				// ms.
				if (jackPress.getPressCount()<3){
					jackPress.setLastPressTime(current, context);
					jackPress.setPressCount(jackPress.getPressCount()+1, context);
				}
			}
		}
	}
	
	/**
	 * Process-wide singleton that carries the count and timing across separate broadcasts and
	 * keeps the latest context for the delayed task.
	 */
	public static class JackPressState {
		private int pressCount;
		private Context context;
		private long lastPressTime;
		private boolean triggerPending;
		
		private static JackPressState instance = null;

		private JackPressState(){}
		
		public void setPressCount(int pressCount, Context context) {
			this.pressCount = pressCount;
			this.context = context;
			if (pressCount==1){
				// Wait for further presses before firing the trigger
				triggerPending = true;
				new DelayedTriggerTask().execute("");
			}
		}
		public int getPressCount() {
			return pressCount;
		}
		
		public void setLastPressTime(long lastPressTime, Context context) {
			this.lastPressTime = lastPressTime;
			this.context = context;
		}
		public long getLastPressTime() {
			return lastPressTime;
		}

		public static synchronized JackPressState getInstance(){
			if(instance == null) instance = new JackPressState();
			return instance;
		}

		private class DelayedTriggerTask extends AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(String... params){
				try{
					Thread.sleep(1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void res){
				// Runs on the main thread after the one-second wait; clearing triggerPending first
				// makes the next press start a new burst.
				fireTrigger(res);
			}

			protected void fireTrigger(Void v){
				super.onPostExecute(v);
				triggerPending = false;
				try{
					TriggerEvent event = TriggerEventLoader.loadJackEvent(context, getPressCount());
					Intent intentAction = new Intent(context, ActionsService.class);
					intentAction.putExtra("tasks", event);	
					context.startService(intentAction);
				
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

	}
	
}
