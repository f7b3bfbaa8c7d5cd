/*
 * Cancels its dialog and calls startSyncTables with mode 4 and a null table list, where the other
 * sync listeners pass explicit table names.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class ResetTablesClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	ResetTablesClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		IntentFactory.startSyncTables(activity,4,null,false);
	}
}
