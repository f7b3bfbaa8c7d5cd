/*
 * Cancel button of the sync-start dialog: it closes the dialog and finishes the activity that
 * showed it, so startup ends there instead of syncing.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.content.DialogInterface;

class CancelActivityListener implements DialogInterface.OnClickListener {

	final StartupStatus owner;
    final Activity activity;
    
    CancelActivityListener(StartupStatus owner, Activity activity) {
        this.owner = owner;
    	this.activity = activity;
    }
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.finish();
	}

}
