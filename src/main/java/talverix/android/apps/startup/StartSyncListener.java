/*
 * OK button of the sync-start dialog: dismiss closes it without firing a cancel listener, then a
 * sync starts for owner.syncTables, which defaults to the array {"*"}.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.apps.IntentFactory;

class StartSyncListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	final Activity activity;
	
	StartSyncListener(StartupStatus owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		IntentFactory.startSyncTables(activity, 4, owner.syncTables, false);
	}

}
