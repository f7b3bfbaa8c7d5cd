package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener.onClick event for the dismiss dialog. The
 * dialog is cancelled and no more action is taken.
 */
class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	DismissDialogClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// Behaves like CancelDialogClickListener: cancel, so the cancel listener fires, then
		// nothing more.
		dialog.cancel();
	}
}
