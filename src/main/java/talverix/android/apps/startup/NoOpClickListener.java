/*
 * Row listener of the pending-sync single-choice list that does nothing, so only the dialog
 * buttons act.
 */
package talverix.android.apps.startup;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
	
	NoOpClickListener(StartupStatus owner) {
		this.owner = owner;
	}
	
	// selecting an item does nothing
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
