/*
 * Handles "No" on the "Add all" replace prompt by cancelling the dialog, so that one printer is
 * left out of the save.
 */
package talverix.android.activity.printers.manager;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final PrinterListFragment fragment;

	CancelClickListener(PrinterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
