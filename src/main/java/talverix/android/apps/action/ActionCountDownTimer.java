/*
 * Drives the activity's countdown: each tick sets the progress bar to the whole seconds left, and
 * finishing starts the activity's finish animation with true.
 */
package talverix.android.apps.action;

import android.os.CountDownTimer;

class ActionCountDownTimer extends CountDownTimer{
	
	final ActionCountDownActivity activity;
	
	ActionCountDownTimer(ActionCountDownActivity activity, long millisInFuture,	long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms left shows as 4.
		activity.progressBar.setProgress((int) (millisUntilFinished / 1000));
	}

	@Override
	public void onFinish() {
		activity.animateFinish(true);
		
	}
}
