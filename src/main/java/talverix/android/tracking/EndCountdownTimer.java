/*
 * Counts the end-track undo window down in the undo bar; for example, 2500 ms left shows the
 * ending message followed by 2. Ticks are skipped once the fragment is detached, and finishing
 * does nothing.
 */
package talverix.android.tracking;

import android.os.CountDownTimer;

import talverix.android.market.R;

class EndCountdownTimer extends CountDownTimer {
	final EndClickListener owner;

	EndCountdownTimer(final EndClickListener owner,long millisInFuture,long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner=owner;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		if (owner.tracking.isAdded()) {
			owner.tracking.undoMessage.setText(owner.tracking.getResources().getString(R.string.menu_map_ending)+(millisUntilFinished/1000));
		}
	}

	@Override
	public void onFinish() {

	}
}
