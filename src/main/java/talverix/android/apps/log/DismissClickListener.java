/*
 * Click handler that dismisses the given dialog and then, if finishAfter is set, finishes the
 * activity; LogUtils puts it on an error dialog's OK button.
 */
package talverix.android.apps.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
	final AlertDialog  dialog;
	final boolean      finishAfter;
	final Activity     activity;

	// Constructor
	DismissClickListener(AlertDialog dialog, boolean finishAfter, Activity activity) {
		this.dialog      = dialog;
		this.finishAfter = finishAfter;
		this.activity    = activity;
	}

	// Click
	@Override
	public void onClick(View v) {
		dialog.dismiss();

		if (finishAfter)
			activity.finish();
	}
}
