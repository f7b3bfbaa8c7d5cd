/*
 * Ignore button of the pending-sync dialog: it closes the dialog and starts the application even
 * though tables are still pending.
 */
package talverix.android.apps.startup;

import android.content.DialogInterface;

import talverix.android.apps.MainActivityBase;

class StartAppListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	final MainActivityBase core;
	
	StartAppListener(StartupStatus owner, MainActivityBase core) {
		this.owner = owner;
		this.core = core;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		core.startApplication();
	}

}
