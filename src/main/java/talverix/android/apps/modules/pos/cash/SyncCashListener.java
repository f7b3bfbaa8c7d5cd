/*
 * Click handler that starts the cash-audit sync on the cash close screen.
 */
package talverix.android.apps.modules.pos.cash;

import android.view.View;

import talverix.android.apps.log.LogUtils;

/**
 * Starts the cash-audit sync process.
 */
class SyncCashListener implements View.OnClickListener {

	final CashCloseActivity activity;

	SyncCashListener(CashCloseActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View v) {
		try {
			// Any exception from starting the sync is shown as an error dialog.
			activity.handleIntentProcess_cash();
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity.m_act, "Syncro Cash-audith", e, false);
		}
	}

}
