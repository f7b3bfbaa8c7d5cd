/*
 * Cancel button of the sync-error dialog: closing the dialog and then finishing the activity ends
 * startup without any sync.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.content.DialogInterface;

class CancelFinishListener implements DialogInterface.OnClickListener {
	
	final StartupStatus owner;
    final Activity activity;
    
    CancelFinishListener(StartupStatus owner, Activity activity) {
        this.owner = owner;
    	this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.finish();
	}

}
