/*
 * Button handler for the sync-error dialog that closes the dialog and starts a sync of the owner's
 * syncTables.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.apps.IntentFactory;

class AutoSyncListener implements DialogInterface.OnClickListener {
	
	final StartupStatus owner;
	final Activity activity;
	
	AutoSyncListener(StartupStatus owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// syncTables is read at click time, so a list narrowed in showSyncErrorDialog is the one
		// synced.
		IntentFactory.startSyncTables(activity, 4, owner.syncTables, false);
	}

}
