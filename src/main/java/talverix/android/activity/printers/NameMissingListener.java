/*
 * Runs when the user confirms the alert shown for a Wi-Fi printer with a host but no name, passing
 * 1 to the current Wi-Fi view's highlightErrors.
 */
package talverix.android.activity.printers;

import android.content.DialogInterface;

class NameMissingListener implements DialogInterface.OnClickListener{
	
	final SaveClickListener owner;
	
	NameMissingListener(SaveClickListener listener){
		owner = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.dialogListener.activity.wifiView.highlightErrors(1);
		
	}

}
