/*
 * Advances the result set one row. If an insert or update is pending, it calls confirmSaveChanges
 * with navigation code 3 instead.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * View.OnClickListener.onClick event for the 'next' button. Checks if there are
 * changes and moves to next record.
 */
class NextRecordClickListener implements View.OnClickListener {
	final RenderResultSetActivity activity;

	NextRecordClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			// On the last row the click is ignored, so next is never called past the end.
			if (!activity.resultSet.isLast()) {
				activity.noop();
				activity.clearListFocus();
				if (activity.resultSet.isInserting()
						|| activity.resultSet.isUpdating())
					activity.confirmSaveChanges(false, 3);
				else {
					// Moves and refreshes right away only when no insert or update is pending.
					activity.resultSet.next();
					activity.refreshStatus();
				}
			}
		} catch (Exception e) {
			LogUtils2.showError(activity.activity, "onClick.next", e, false);
		}
	}
}
