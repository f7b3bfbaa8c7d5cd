/*
 * Returns the tapped row to the activity that started this one. The result Intent holds the row
 * index, the destination table and columns, and the destination column's value. It also holds a
 * Bundle with every column keyed as table.column. The listener then sets RESULT_OK and finishes.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import talverix.android.log.LogUtils2;

/**
 * OnItemClickListener.onItemClick event that returns the selected row's
 * values to the calling activity.
 */
class RowSelectedClickListener implements AdapterView.OnItemClickListener {
	final RenderResultSetActivity activity;

	RowSelectedClickListener(RenderResultSetActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// These stay null when position is -1 or a lookup fails. The Intent is still returned with
		// RESULT_OK and an empty or partly filled varset.
		String tabdest = null, varvalue = null;
		Bundle varset = new Bundle();

		if (position != -1) {
			try {
				// The destination table is read from the metadata of the destination column. That
				// one table name prefixes every key in varset.
				tabdest = activity.resultSetMeta.getTableName(activity.resultSet
						.findColumn(activity.destColumn));
				// varvalue comes from the adapter at the tapped position. The loop below reads the
				// result set's current row, which this method does not move.
				varvalue = activity.adapter.getStringValue(position, activity.destColumn);
				for (int i = 1; i <= activity.resultSetMeta.getColumnCount(); i++) {
					varset.putString(
							tabdest + "." + activity.resultSetMeta.getColumnName(i),
							activity.resultSet.getString(i));
				}
			} catch (Exception e1) {
				// If a column read fails partway through, the entries added before it stay in
				// varset.
				LogUtils2.log("E", this, "onItemClick",
						"error in adapter.getStringValue(" + position + ",'"
								+ activity.destColumn + "')",
						e1);
			}
		}
		Intent finished = new Intent();
		finished.putExtra("selected-row", position);
		finished.putExtra("selected-tabdest", tabdest);
		finished.putExtra("selected-coldest", activity.destColumn);
		finished.putExtra("selected-colorig", activity.origColumn);
		finished.putExtra("selected-value", varvalue);
		finished.putExtra("selected-rowset", varset);

		// if we come from a checkExist command
		LogUtils2.logDebug(this, "onItemClick", "returning from checkExist="
				+ finished.getExtras().toString());

		// The result is set before finish so the calling activity receives it.
		activity.activity.setResult(Activity.RESULT_OK, finished);
		activity.activity.finish();
	}
}
