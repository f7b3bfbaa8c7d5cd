/*
 * Dialog button handler that dismisses the dialog and finishes the APK error activity, so no error
 * fragment is shown.
 */
package talverix.android.main;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
	final APKErrorActivity activity;

	CancelListener(APKErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
