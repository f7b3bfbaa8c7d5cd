package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener.onClick event that cancels the dialog and
 * does nothing else.
 */
class CancelDialogClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	CancelDialogClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// cancel() also fires any OnCancelListener on the dialog; the activity field is not used.
		dialog.cancel();
	}
}
