/*
 * Dialog button that cancels the dialog it belongs to.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

/** On click listener to cancel the dialog */
class DismissListener implements DialogInterface.OnClickListener {
	final CashCloseActivity activity;

	DismissListener(CashCloseActivity m) {
		activity = m;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// cancel runs any cancel listener set on the dialog before dismissing it.
		dialog.cancel();
	}
}
