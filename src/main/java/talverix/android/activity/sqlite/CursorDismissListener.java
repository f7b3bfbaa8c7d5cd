/*
 * When a drop-table task's dialog is dismissed, removes the task's table from the activity's
 * adapter by name.
 */
package talverix.android.activity.sqlite;

import android.content.DialogInterface;

class CursorDismissListener implements DialogInterface.OnDismissListener {
	
	final SQLiteTableActivity.DropTableTask task;
	
	CursorDismissListener(SQLiteTableActivity.DropTableTask task) {
		this.task = task;
	}
	
	public void onDismiss(DialogInterface dialog) {

		// Updates the adapter cursor
		task.activity.adapter.removeTable(task.tableName);
		
	}

}
