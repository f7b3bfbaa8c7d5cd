/*
 * Runs when the user confirms the alert shown for a named Wi-Fi printer without a host, calling
 * highlightErrors(2) on the activity's current Wi-Fi view.
 */
package talverix.android.activity.printers;

import android.content.DialogInterface;

class HostMissingListener implements DialogInterface.OnClickListener{

	final SaveClickListener owner;
	
	HostMissingListener(SaveClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialogListener.activity.wifiView.highlightErrors(2);
	}

}
