package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

/** On click listener to exit the cash screen */
class FinishListener implements DialogInterface.OnClickListener {
	final CashActivity activity;

	FinishListener(CashActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Closes the cash screen through its stored activity reference.
		activity.activity.finish();
	}
}
