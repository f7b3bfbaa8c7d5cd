/*
 * Click handler for an alert dialog button that cancels the dialog and, when built with
 * finishAfter true, then finishes the given activity too.
 */
package talverix.android.apps.log;

import android.app.Activity;
import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	final boolean  finishAfter;
	final Activity activity;

	// Constructor
	ConfirmClickListener(boolean finishAfter, Activity activity) {
		this.finishAfter = finishAfter;
		this.activity    = activity;
	}

	// Click
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();

		if (finishAfter)
			activity.finish();
	}
}
