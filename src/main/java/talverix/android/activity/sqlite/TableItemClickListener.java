/*
 * Handles taps in the table list by dropping search focus and loading the tapped table in a new
 * task.
 */
package talverix.android.activity.sqlite;

import android.view.View;
import android.widget.AdapterView;

class TableItemClickListener implements AdapterView.OnItemClickListener {

	final SQLiteTableActivity activity;

	TableItemClickListener(SQLiteTableActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {

		activity.searchView.clearFocus();
		
		// Position 0 loads nothing, and every other position is shifted down by one, so position 3
		// starts a load for index 2.
		if(position != 0) {

			// Loads a new table
			activity.new LoadTableTask(position - 1).execute();
		}
	}

}
