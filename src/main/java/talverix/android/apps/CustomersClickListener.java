/*
 * Cancels its dialog and syncs two customer tables, the new-customers table before the main one,
 * through startSyncTables with mode 4 and false.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class CustomersClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	CustomersClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		IntentFactory.startSyncTables(activity,4,new String[] {
				Constants.tableOf(Constants.TABLE_CUSTOMERS_NEW),
				Constants.tableOf(Constants.TABLE_CUSTOMERS),
				},false);
	}
}
