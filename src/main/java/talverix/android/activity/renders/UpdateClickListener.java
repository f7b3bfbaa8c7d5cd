/*
 * Saves the current record. A pending insert goes to updateRows and a pending update to
 * applyUpdates; any other state is only logged.
 */
package talverix.android.activity.renders;

import android.view.View;

import talverix.android.log.LogUtils2;

/**
 * View.OnClickListener.onClick event for the 'update this record' button.
 */
class UpdateClickListener implements View.OnClickListener {
	final RenderResultSetActivity activity;

	UpdateClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		LogUtils2.logDebug(this, "m_resultset_modified", "updating");
		try {
			// noop and clearListFocus run before the state checks, in the same order as in the
			// navigation listeners.
			activity.noop();

			activity.clearListFocus();
			// Insert is checked before update, so only one save path runs per click.
			if (activity.resultSet.isInserting()) {
				activity.updateRows();
			} else if (activity.resultSet.isUpdating()) {
				activity.applyUpdates();
			} else if (activity.resultSet.isRowInserted()) {
				LogUtils2.logDebug(this, "m_resultset_modified", "row is deleted");
			} else {
				LogUtils2.logDebug(this, "m_resultset_modified",
						"not in insert|update");
			}
		} catch (Exception e) {
			// Failures are shown to the user through showError, not rethrown.
			LogUtils2.showError(activity.activity, "onClick.update", e, false);
		}
	}
}
