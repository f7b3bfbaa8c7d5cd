package talverix.android.tracking;

import android.os.CountDownTimer;

import talverix.android.market.R;

/**
 * Updates the undo message with a countdown; it stops nothing when it ends.
 */
class StartCountdownTimer extends CountDownTimer {
	final StartClickListener owner;
	StartCountdownTimer(final StartClickListener owner,long millisInFuture,long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner=owner;
	}
	
	@Override
	public void onTick(long millisUntilFinished) {
		// non ha senso aggiornare un messaggio se il context non e' piu' valido
		if (owner.tracking.isAdded()) {
			// Whole seconds are left after truncation, so 2499 ms left shows "2".
			owner.tracking.undoMessage.setText(owner.tracking.getResources().getString(R.string.menu_map_starting)+(millisUntilFinished/1000));
		}
	}

	@Override
	public void onFinish() {

	}
}
