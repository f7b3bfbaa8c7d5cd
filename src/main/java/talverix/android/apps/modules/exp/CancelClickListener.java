/*
 * Handles the No button of the lock confirmation dialog that LockClickListener builds: it only
 * cancels the dialog, so the expense stays as it was.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

	private final LockClickListener owner;

	CancelClickListener(LockClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
