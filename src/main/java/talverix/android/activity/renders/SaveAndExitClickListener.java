package talverix.android.activity.renders;

import android.content.DialogInterface;

import talverix.android.log.LogUtils2;

/**
 * DialogInterface.OnClickListener.onClick event for the
 * 'need to update changes before exit' message. Calls cancelEditing and,
 * unless closeAfterSave is set, applies the pending navigation and refreshes
 * the status.
 */
class SaveAndExitClickListener implements DialogInterface.OnClickListener {
	final RenderResultSetActivity activity;
	final boolean closeAfterSave;

	SaveAndExitClickListener(RenderResultSetActivity activity,
			boolean closeAfterSave) {
		this.activity = activity;
		this.closeAfterSave = closeAfterSave;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		// If closeAfterSave is set, only cancelEditing runs. Otherwise the pending navigation is
		// applied and the status refreshed. Any failure is shown as an error.
		try {
			activity.cancelEditing();
			if (!closeAfterSave) {
				activity.applyNavigation();
				activity.refreshStatus();
			}
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "__saveChangesAndExit", e,
					true);
		}
	}
}
