/*
 * Cancels its dialog, then syncs the expense table and the expense type table, in that order,
 * through startSyncTables with mode 4 and false.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class ExpenseTablesClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	ExpenseTablesClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		IntentFactory.startSyncTables(activity,4,new String[] {
				Constants.tableOf(Constants.TABLE_EXPENSE),
				Constants.tableOf(Constants.TABLE_EXPENSE_TYPE),
				},false);
	}
}
