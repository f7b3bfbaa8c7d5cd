/*
 * Dialog button handler that finishes the given activity and then cancels the dialog whose button
 * was pressed.
 */
package talverix.android.util;

import android.app.Activity;
import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {

	final Activity context;

	CloseDialogListener(Activity context) {
		super();
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		context.finish();
		dialog.cancel();
	}
}
