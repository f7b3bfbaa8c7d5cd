/*
 * Dialog button handler with an empty body; clicking does nothing beyond the dialog's own closing.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * No op dialogs click handler
 */
class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	final SOAPAPPDiskToolActivity activity;

	NoOpDialogClickListener( SOAPAPPDiskToolActivity activity ) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface di, int which) {

	}
}
