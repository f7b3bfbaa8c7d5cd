package talverix.android.apps.startup;

import android.content.DialogInterface;

import talverix.android.apps.IntentFactory;
import talverix.android.apps.MainActivityBase;

/**
 * Sync button of the pending-sync dialog: it starts a sync of every listed table name, whatever
 * row is selected, because row clicks go to NoOpClickListener.
 */
class SyncStartListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	final MainActivityBase core;
	final String[] tables;
	
	SyncStartListener(StartupStatus owner, MainActivityBase core, String[] tables) {
		this.owner = owner;
		this.core = core;
		this.tables = tables;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
        IntentFactory.startSyncTables(core, 4, tables, false);
	}

}
