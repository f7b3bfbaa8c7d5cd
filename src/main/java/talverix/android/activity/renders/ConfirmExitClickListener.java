package talverix.android.activity.renders;

import android.content.DialogInterface;

import talverix.android.log.LogUtils2;

/**
 * DialogInterface.OnClickListener.onClick event for the
 * 'Confirm exit' dialog. Cancels the dialog and updates the pending rows.
 */
class ConfirmExitClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;

	ConfirmExitClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		// Group mode one updates group rows and group mode two updates rows. In any other mode the
		// click only closes the dialog.
		try {
			if (activity.resultSet.isInserting())
				activity.updateRows();
			else if (activity.resultSet.isUpdating())
				activity.applyUpdates();
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "__saveChangesAndExit", e,
					true);
		}
	}
}
