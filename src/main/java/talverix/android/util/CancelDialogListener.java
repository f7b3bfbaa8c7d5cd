/*
 * Dialog button handler whose only action is cancelling the dialog it belongs to.
 */
package talverix.android.util;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
