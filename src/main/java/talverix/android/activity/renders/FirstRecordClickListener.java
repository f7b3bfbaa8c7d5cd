/*
 * Moves the result set to its first row. If an insert or update is pending, it calls
 * confirmSaveChanges with navigation code 1 instead.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * View.OnClickListener.onClick event for the 'first' button. Checks if there
 * are changes and moves to first record.
 */
class FirstRecordClickListener implements View.OnClickListener {
	final RenderResultSetActivity activity;

	FirstRecordClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// When the result set is already on the first row, the click does nothing and no save
			// prompt appears.
			if (!activity.resultSet.isFirst()) {
				activity.noop();
				activity.clearListFocus();
				if (activity.resultSet.isInserting()
						|| activity.resultSet.isUpdating())
					activity.confirmSaveChanges(false, 1);
				else {
					// Moves and refreshes right away only when nothing is pending. On the confirm
					// path both steps are left to confirmSaveChanges.
					activity.resultSet.first();
					activity.refreshStatus();
				}
			}
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "onClick.first", e, false);
		}
	}
}
