/*
 * Cancels its dialog and syncs four WMS tables, MNUDEF followed by FORMATG, FORMATH and FORMATL,
 * through startSyncTables with mode 4 and false.
 */
package talverix.android.apps;

import android.app.AlertDialog;
import android.view.View;

class WmsFormatsClickListener implements View.OnClickListener
{
	final MainActivityBase activity;
	final AlertDialog dialog;
	WmsFormatsClickListener(MainActivityBase activity, AlertDialog dialog)
	{
		this.activity=activity;
		this.dialog=dialog;
	}

	@Override public void onClick(View v)
	{
		dialog.cancel();
		IntentFactory.startSyncTables(activity,4,new String[] {
				Constants.tableOf(Constants.TABLE_WMS_MNUDEF),
				Constants.tableOf(Constants.TABLE_WMS_FORMATG),
				Constants.tableOf(Constants.TABLE_WMS_FORMATH),
				Constants.tableOf(Constants.TABLE_WMS_FORMATL)
				},false);
	}
}
