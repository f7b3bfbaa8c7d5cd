/*
 * Handles the dialog button that closes the cash audit without printing.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

/** On click listener to close the cash-audit */
class CloseListener implements DialogInterface.OnClickListener {
	final CashCloseActivity activity;

	CloseListener(CashCloseActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// The open cash is closed first; if that throws, done is skipped and an error dialog
			// shows.
			activity.CashOnOpen2Close();
			activity.done();
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity.m_act, "Imposible to close the Cash-audit", e, false);
		}
	}
}
