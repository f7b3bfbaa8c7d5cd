package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

/** On click listener to close the cash-audit and print it */
class CloseAndPrintListener implements DialogInterface.OnClickListener {
	final CashCloseActivity activity;

	CloseAndPrintListener(CashCloseActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// Prints first; the audit is closed and the screen finished when the print returns OK
			// (RESULT_DONE_PRINT).
			activity.__startPrintTask();
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity.m_act, "Imposible to close the Cash-audit", e, false);
		}
	}
}
