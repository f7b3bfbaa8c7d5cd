package talverix.android.apps.modules.pos.cart;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * Monitors user activity in order to return to the log-in screen if no input
 * is detected after a configured time.
 */
public class IdleExitCartActivity extends BaseActivity {

	private static final int INNACTIVITY_FLAG = 100001;

	private int m_exit_countdown = 0;
	private ExitHandler m_handler = null;
	private boolean m_activty_paused;

	@Override
	protected void onCreate(Bundle savedInstanceState, String cursor_name, int cursor_id) {

		super.onCreate(savedInstanceState, cursor_name, cursor_id);

		// seconds of inactivity before returning to the log-in screen, 0 disables it
		m_exit_countdown = POSConfig.getInt("cart_exit_countdown") * 1000;
		m_handler = new ExitHandler(this);
		m_activty_paused = false;

		LogUtils.debug(this, "onCreate", "Detected cart_exit_countdown: " + m_exit_countdown);
	}

	@Override
	protected void onStart() {

		super.onStart();
		// The countdown runs only while the cart is visible; onStop cancels it.
		resetCountDown();
		m_activty_paused = false;
	}

	@Override
	protected void onStop() {

		super.onStop();
		cancelCountDown();
		m_activty_paused = true;
	}

	/**
	 * Any user interaction restarts the countdown
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		resetCountDown();
	}

	public boolean isPaused() {
		return m_activty_paused;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Losing focus to a dialog or another window stops the countdown; regaining focus restarts
		// the full period.
		if (hasFocus)
			resetCountDown();
		else
			cancelCountDown();
	}

	/**
	 * Redirects the user to the log-in screen
	 */
	public void handleIntentLogin() {

		Intent i = new Intent(IdleExitCartActivity.this, AppsMainActivity.class);
		i.putExtra("EXTRA_SKYP_CHECK", true);
		// An existing main activity is brought to the front and every activity above it is
		// finished, instead of a new one being created.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * Removes any call backs and messages attached to the timer handler
	 */
	public void cancelCountDown() {
		// A value of 0 disables the feature, so the handler is never used.
		if (m_exit_countdown != 0) {
			m_handler.removeCallbacksAndMessages(null);
			m_handler.removeMessages(INNACTIVITY_FLAG);
		}
	}

	/**
	 * Restarts the inactivity countdown
	 */
	public void resetCountDown() {
		if (m_exit_countdown != 0) {
			// The pending message is removed first, so only one timer is outstanding and the delay
			// restarts from zero.
			m_handler.removeCallbacksAndMessages(null);
			m_handler.removeMessages(INNACTIVITY_FLAG);
			m_handler.sendEmptyMessageDelayed(INNACTIVITY_FLAG, m_exit_countdown);
		}
	}

	/**
	 * Static handler holding a weak reference to the activity to avoid leaks
	 */
	private static class ExitHandler extends Handler {
		/**
		 * The weak reference keeps a pending delayed message from holding a finished activity
		 * alive.
		 */
		private WeakReference activityRef;

		public ExitHandler(IdleExitCartActivity activity) {
			activityRef = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// A stopped activity ignores the timeout.
			if (msg.what == INNACTIVITY_FLAG && !((IdleExitCartActivity) activityRef.get()).isPaused()) {
				((IdleExitCartActivity) activityRef.get()).handleIntentLogin();
			}
		}
	}
}
