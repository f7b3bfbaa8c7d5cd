/*
 * Expands a tapped database row, reading the row position from the tag that getView sets on the
 * row table.
 */
package talverix.android.activity.browse;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
	private DatabaseListFragment.DatabaseAdapter adapter;

	ExpandClickListener(DatabaseListFragment.DatabaseAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		int index = (Integer) view.getTag();
		adapter.markExpanded(index);
		adapter.notifyDataSetChanged();
	}
}
