/*
 * Runs when the user confirms the alert shown when both Wi-Fi name and host are empty, passing 0
 * to the current Wi-Fi view's highlightErrors.
 */
package talverix.android.activity.printers;

import android.content.DialogInterface;

class HostNameMissingListener implements DialogInterface.OnClickListener{
	
	final SaveClickListener owner;
	
	HostNameMissingListener(SaveClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialogListener.activity.wifiView.highlightErrors(0);
		
	}

}
