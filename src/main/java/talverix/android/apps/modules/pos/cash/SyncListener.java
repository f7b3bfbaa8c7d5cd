package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

/** On click listener to sync the pending tickets by the soap module. */
class SyncListener implements DialogInterface.OnClickListener {
	final CashActivity activity;

	SyncListener(CashActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// Starts the sync with request code 1; any error shows a dialog on the cash screen.
			activity.syncTables();
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity.activity, "Syncro Close tickets", e, false);
		}
	}
}
