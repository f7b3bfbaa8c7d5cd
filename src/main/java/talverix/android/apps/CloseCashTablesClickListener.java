/*
 * Button handler that cancels its dialog, then starts a table sync through
 * IntentFactory.startSyncTables with mode 4 and false. The list holds the closed ticket tables and
 * the closed cash header and line tables, and adds POS stock only when the content resolver
 * reports that table exists.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class CloseCashTablesClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	CloseCashTablesClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}
	@Override public void onClick(View v)
	{
		// Cancelled first, so the dialog is already dismissed even if the sync call throws.
		dialog.cancel();
		// Order is the three ticket tables, stock if present, then cash header and lines, which
		// gives six names with stock and five without.
		IntentFactory.startSyncTables(activity,4,
				(Constants.existsTable(activity.getContentResolver(),Constants.TABLE_POS_STOCK))?
						new String[] {
						Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETL_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETC_CLOSE),
						Constants.tableOf(Constants.TABLE_POS_STOCK),
						Constants.tableOf(Constants.TABLE_CAJAH_CLOSE),
						Constants.tableOf(Constants.TABLE_CAJAL_CLOSE),
						}
						:
						new String[] {
						Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETL_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETC_CLOSE),
						Constants.tableOf(Constants.TABLE_CAJAH_CLOSE),
						Constants.tableOf(Constants.TABLE_CAJAL_CLOSE)
						}
				,false);
	}
}
