package talverix.android.activity.renders;

import android.content.DialogInterface;

import talverix.android.log.LogUtils2;

/**
 * DialogInterface.OnClickListener.onClick event for the 'filterResultSet'
 * item. Cancels the dialog and runs the filter edit command.
 */
class FilterResultSetClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	FilterResultSetClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// Closes the dialog first, then runs edit command 6. An exception from either step is
			// shown as an error.
			dialog.cancel();
			activity.runEditCommand(6);
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "filter ResulSet", e, true);
		}
	}
}
