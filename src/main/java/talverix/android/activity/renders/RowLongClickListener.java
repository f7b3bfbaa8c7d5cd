/*
 * On a long press, moves the shared result set to the pressed row and opens a linked view of it in
 * a new RenderResultSetActivityOfResultSet, with an empty title.
 */
package talverix.android.activity.renders;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

/**
 * AdapterView.OnItemLongClickListener.onItemLongClick event for the views.
 * Starts a RenderResultSetActivityOfResultSet.
 */
class RowLongClickListener implements AdapterView.OnItemLongClickListener {
	final RenderResultSetActivity activity;

	RowLongClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View itemView, int position,
			long id) {
		try {
			LogUtils2.logDebug(this, "onItemLongClick",
					"Starting RenderResultSetActivity at " + position);
			// The list position starts at 0 and absolute starts at 1, so pressing position 0 makes
			// row 1 current before the linked view is created.
			activity.resultSet.absolute(position + 1);
			ExtendedResultSet view = activity.resultSet.createLinkedView();
			RenderResultSetActivityOfResultSet.launch(activity.activity, view, "");
		} catch (Exception e) {
			// Failures are only logged. The method still returns true.
			LogUtils2.log("E", this, "onItemLongClick", "error", e);
		}
		// Returning true consumes the long press, so Android does not also deliver an ordinary
		// item click for it.
		return true;
	}
}
