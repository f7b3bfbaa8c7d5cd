/*
 * On cancel of a drop-table task's dialog, reloads that table's count through the activity's
 * adapter; an SQLiteException is printed and not rethrown.
 */
package talverix.android.activity.sqlite;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;

class CursorCancelListener implements DialogInterface.OnCancelListener {
	
	final SQLiteTableActivity.DropTableTask task;
	
	CursorCancelListener(SQLiteTableActivity.DropTableTask task) {
		this.task = task;
	}

	
	public void onCancel(DialogInterface dialog) {

		try {
			task.activity.adapter.reloadTableCount(task.tableName);
		} catch(SQLiteException e1) {
			e1.printStackTrace();
		}
	}

}
