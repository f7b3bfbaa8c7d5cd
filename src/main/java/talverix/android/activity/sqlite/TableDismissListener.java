/*
 * When a delete-rows task's dialog is dismissed, refreshes the adapter's count for the task's
 * table.
 */
package talverix.android.activity.sqlite;

import android.content.DialogInterface;

class TableDismissListener implements DialogInterface.OnDismissListener {

	final SQLiteTableActivity.DeleteRowsTask task;
	
	TableDismissListener(SQLiteTableActivity.DeleteRowsTask task) {
		this.task = task;
	}
	
	public void onDismiss(DialogInterface dialog) {
		
		task.activity.adapter.reloadTableCount(task.tableName);

	}

}
