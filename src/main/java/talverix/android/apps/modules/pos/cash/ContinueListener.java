package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

/** On click listener to continue to the cash close screen */
class ContinueListener implements DialogInterface.OnClickListener {
	final CashActivity activity;

	ContinueListener(CashActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Skips syncing and opens the close screen with the typed amount.
		activity.openCloseActivity();
	}
}
