/*
 * Sums the sent and confirmed quantities of the movement lines of one header off the UI thread and
 * shows them on a MoveHeaderView progress bar. doInBackground queries the lines table through the
 * content resolver, filtered by terminal id, type and number; onPostExecute runs on the UI thread,
 * passes the first row to updateProgress and closes the cursor.
 */
package talverix.android.apps.modules.movements;

import android.database.Cursor;
import android.os.AsyncTask;

import talverix.android.apps.Constants;

class QuantityLoadTask extends AsyncTask<Void, Void, Cursor> {
	final MoveHeaderView owner;
	final MovesActivity activity;
	final String terminalId;
	final int moveType;
	final int moveNumber;

	QuantityLoadTask(MoveHeaderView owner, MovesActivity activity, String terminalId, int moveType, int moveNumber) {
		super();
		this.owner = owner;
		this.activity = activity;
		this.terminalId = terminalId;
		this.moveType = moveType;
		this.moveNumber = moveNumber;
	}

	@Override
	protected Cursor doInBackground(Void... params) {

		return queryQuantities(params);
	}

	/**
	 * Both columns use the table-qualified names from Constants.columnName and come back aliased
	 * as qty_sent and qty_conf, in that order.
	 */
	protected Cursor queryQuantities(Void... params) {
		Cursor c = activity.getContentResolver().query(
				Constants.TABLE_MOVEL,
				new String[] {
						"SUM("
								+ Constants
										.columnName(Constants.TABLE_MOVEL, "movel_qty")
								+ ") qty_sent",
						"SUM("
								+ Constants
										.columnName(Constants.TABLE_MOVEL, "movel_qty_conf")
								+ ") qty_conf" },
				"terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ? ",
				new String[] { terminalId, String.valueOf(moveType),
						String.valueOf(moveNumber) }, null);
		return c;
	}

	@Override
	protected void onPostExecute(Cursor result) {
		bindQuantities(result);
	}

	protected void bindQuantities(Cursor result) {
		// Column 0, the sent sum, becomes the bar's maximum and column 1, the confirmed sum, its
		// progress, so 20 sent and 5 confirmed fills a quarter.
		if (result.moveToNext()) {
			owner.updateProgress(result.getInt(0), result.getInt(1));
		}
		result.close();
		super.onPostExecute(result);
	}
}
