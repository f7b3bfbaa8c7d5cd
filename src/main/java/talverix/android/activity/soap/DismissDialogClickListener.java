/*
 * Dialog button handler that calls cancel, not dismiss, on the dialog that fired it, so any cancel
 * listener on that dialog runs.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Generic click handler that cancels the dialog
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {

	final SOAPAPPDiskToolActivity activity;

	DismissDialogClickListener( SOAPAPPDiskToolActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface di, int which) {
		di.cancel();
	}
}
