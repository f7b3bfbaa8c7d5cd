/*
 * Exit button of the pending-sync choice dialog: it closes the dialog and finishes the main
 * activity without starting the application.
 */
package talverix.android.apps.startup;

import android.content.DialogInterface;

import talverix.android.apps.MainActivityBase;

class ExitListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	final MainActivityBase core;
	
	ExitListener(StartupStatus owner, MainActivityBase core) {
		this.owner = owner;
		this.core = core;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		core.finish();
	}

}
