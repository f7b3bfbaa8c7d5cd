/*
 * Handles a tap on a result-set list row. If the result set is built, the activity just closes.
 * Otherwise the tapped row becomes current. For time-series data its selection is toggled; for
 * other data a linked view opens in a new RenderResultSetActivityOfResultSet.
 */
package talverix.android.activity.renders;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

/**
 * AdapterView.OnItemClickListener.onItemClick event. Toggles the row selection
 * on time series resultsets, otherwise starts a
 * RenderResultSetActivityOfResultSet.
 */
class RowClickListener implements AdapterView.OnItemClickListener {
	final RenderResultSetActivity activity;

	RowClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		try {
			if (activity.resultSet.isBuilt())
				activity.finish();
			else {
				LogUtils2.logDebug(this, "onItemClick", "clicked " + position
						+ " hasTimeSeries=" + activity.resultSet.hasTimeSeries());
				// Positions start at 0 and rows start at 1, so position 2 is row 3. The same row
				// number is used for absolute, selectRow and deselectRow.
				activity.resultSet.absolute(position + 1);
				if (activity.resultSet.hasTimeSeries()) {
					if (activity.resultSet.isRowSelected(position + 1)) {
						activity.resultSet.deselectRow(position + 1);
						// notifyDataSetChanged makes the list redraw so the changed selection
						// becomes visible.
						activity.adapter.notifyDataSetChanged();
					} else {
						activity.resultSet.selectRow(position + 1);
						// setSelection takes the list position starting at 0, unlike selectRow,
						// which takes the row number.
						activity.listView.setSelection(position);
						activity.adapter.notifyDataSetChanged();
					}
				} else {
					ExtendedResultSet view = activity.resultSet.createLinkedView();
					RenderResultSetActivityOfResultSet.launch(activity.activity, view, "");
				}
			}
		} catch (Exception e) {
			// Errors are only logged, and the user sees no message.
			LogUtils2.log("E", this, "onItemClick", "error", e);
		}
	}
}
