/*
 * On cancel of a delete-rows task's dialog, resets the task's stored error and then reloads that
 * table's count in the adapter.
 */
package talverix.android.activity.sqlite;

import android.content.DialogInterface;

class TableCancelListener implements DialogInterface.OnCancelListener {
	
	final SQLiteTableActivity.DeleteRowsTask task;
	
	TableCancelListener(SQLiteTableActivity.DeleteRowsTask task) {
		this.task = task;
	}
	
	public void onCancel(DialogInterface dialog) {
		
		// Clears the error of the task
		task.setError(null);
		
		task.activity.adapter.reloadTableCount(task.tableName);
	}

}
