/*
 * Dialog button handler that cancels whichever dialog fires it, so any cancel listener on that
 * dialog runs as well.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Generic cancel click handler
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {

	final SOAPAPPDiskToolActivity activity;

	CancelDialogClickListener( SOAPAPPDiskToolActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface di, int which) {
		di.cancel();
	}
}
