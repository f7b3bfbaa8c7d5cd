/*
 * Cancels its dialog and syncs the closed-ticket tables through startSyncTables with mode 4 and
 * false. It adds the POS stock table only when the content resolver reports it exists.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class CloseTicketsClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	CloseTicketsClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		// These are the cash-close listener's ticket tables without the cash header and lines,
		// which gives four names with stock and three without.
		IntentFactory.startSyncTables(activity,4,
				(Constants.existsTable(activity.getContentResolver(),Constants.TABLE_POS_STOCK))?
						new String[] {
						Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETL_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETC_CLOSE),
						Constants.tableOf(Constants.TABLE_POS_STOCK)
						}
						:
						new String[] {
						Constants.tableOf(Constants.TABLE_TICKETH_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETL_CLOSE),
						Constants.tableOf(Constants.TABLE_TICKETC_CLOSE)
						}
				,false);
	}
}
