/*
 * Moves the result set to its last row. If an insert or update is pending, it calls
 * confirmSaveChanges with navigation code 4 instead.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * View.OnClickListener.onClick event for the 'last' button. Checks if there are
 * changes and moves to last record.
 */
class LastRecordClickListener implements View.OnClickListener {
	final RenderResultSetActivity activity;

	LastRecordClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// When the result set is already on the last row, the click does nothing, including
			// the save prompt.
			if (!activity.resultSet.isLast()) {
				activity.noop();
				activity.clearListFocus();
				if (activity.resultSet.isInserting()
						|| activity.resultSet.isUpdating())
					activity.confirmSaveChanges(false, 4);
				else {
					// Moves and refreshes right away only when no insert or update is pending.
					activity.resultSet.last();
					activity.refreshStatus();
				}
			}
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "onClick.last", e, false);
		}
	}
}
