/*
 * Cancels its dialog and syncs the SFA tables through startSyncTables with mode 4 and false,
 * passing the same fourteen names on every click.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class SfaTablesClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	SfaTablesClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		// The order is combo head and item, task groups, the assignment table and its three
		// companions, the three ASK tables, then the RES header and lines with their EANS and
		// BYTES companions. No existsTable check trims this list, unlike the ticket and move
		// listeners.
		IntentFactory.startSyncTables(activity,4,new String[] {
				Constants.tableOf(Constants.TABLE_SFA_COMBO_HEAD),
				Constants.tableOf(Constants.TABLE_SFA_COMBO_ITEM),
				Constants.tableOf(Constants.TABLE_SFA_TASK_GROUPS),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN_ATTR),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN_EANS),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN_DEFS),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASKG),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASKH),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASKL),
				Constants.tableOf(Constants.TABLE_SFA_TASK_RESH),
				Constants.tableOf(Constants.TABLE_SFA_TASK_RESL),
				Constants.tableOf(Constants.TABLE_SFA_TASK_RESL_EANS),
				Constants.tableOf(Constants.TABLE_SFA_TASK_RESL_BYTES)
				},false);
	}
}
