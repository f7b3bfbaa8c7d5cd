/*
 * Cancels its dialog and syncs the move header and move line tables through startSyncTables with
 * mode 4 and false.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class MoveTablesClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	MoveTablesClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		// The existsTable check decides the list: three names with POS stock appended when that
		// table exists, otherwise only the two move tables.
		IntentFactory.startSyncTables(activity,4,
				Constants.existsTable(activity.getContentResolver(),Constants.TABLE_POS_STOCK)?
						new String[] {
						Constants.tableOf(Constants.TABLE_MOVEH),
						Constants.tableOf(Constants.TABLE_MOVEL),
						Constants.tableOf(Constants.TABLE_POS_STOCK)
						}
						:
						new String[] {
						Constants.tableOf(Constants.TABLE_MOVEH),
						Constants.tableOf(Constants.TABLE_MOVEL)
						}
				,false);
	}
}
