/*
 * Dialog button handler that finishes the held activity; unlike CloseDialogListener, it does not
 * cancel the dialog itself.
 */
package talverix.android.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {

	final Activity activity;

	FinishActivityListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		activity.finish();
	}
}
