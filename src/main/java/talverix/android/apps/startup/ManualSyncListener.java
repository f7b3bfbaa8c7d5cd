/*
 * Manual-sync button of the sync-error dialog; unlike AutoSyncListener, it passes null instead of
 * the owner's syncTables to startSyncTables.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.apps.IntentFactory;

class ManualSyncListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	final Activity activity;
	
	ManualSyncListener(StartupStatus owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		IntentFactory.startSyncTables(activity, 4, null, false);
	}
}
