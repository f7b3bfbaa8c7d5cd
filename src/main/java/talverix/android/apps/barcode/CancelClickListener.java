/*
 * Closes the activity when its view is clicked, without setting a result; the stored owner is kept
 * but never read.
 */
package talverix.android.apps.barcode;

import android.app.Activity;
import android.view.View;

/**
 * Handles cancelling this activity.
 */
class CancelClickListener implements View.OnClickListener {
	QRCodeActivity owner;
	Activity activity;

	CancelClickListener(QRCodeActivity owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
