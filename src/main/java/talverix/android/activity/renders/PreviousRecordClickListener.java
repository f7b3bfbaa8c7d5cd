/*
 * Moves the result set back one row. If an insert or update is pending, it calls
 * confirmSaveChanges with navigation code 2 instead.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * View.OnClickListener.onClick event for the 'prev' button. Checks if there are
 * changes and moves to previous record.
 */
class PreviousRecordClickListener implements View.OnClickListener {
	final RenderResultSetActivity activity;

	PreviousRecordClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// On the first row the click is ignored, so previous is never called before the start.
			if (!activity.resultSet.isFirst()) {
				activity.noop();
				activity.clearListFocus();
				if (activity.resultSet.isInserting()
						|| activity.resultSet.isUpdating())
					activity.confirmSaveChanges(false, 2);
				else {
					// Moves and refreshes right away only when no insert or update is pending.
					activity.resultSet.previous();
					activity.refreshStatus();
				}
			}
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "onClick.prev", e, false);
		}
	}
}
