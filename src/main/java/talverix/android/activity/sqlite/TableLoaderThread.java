/*
 * Background thread that calls deleteRows for the task's table through the activity's database,
 * then stores null on the task on success or the caught exception on failure.
 */
package talverix.android.activity.sqlite;

class TableLoaderThread extends Thread {

	final SQLiteTableActivity.DeleteRowsTask task;

	TableLoaderThread(SQLiteTableActivity.DeleteRowsTask task) {
		this.task = task;
	}

	public void run() {
		try {

			task.activity.database.deleteRows(task.tableName, true);
			task.setError(null);

		} catch(Exception e) {

			// Hands the exception back to the task
			task.setError(e);
		}
	}

}
