/*
 * Negative-button handler for the Wi-Fi edit dialog; it only cancels the dialog and changes
 * neither the printer nor the database.
 */
package talverix.android.activity.printers.model;

import android.content.DialogInterface;

class WifiCancelListener implements DialogInterface.OnClickListener{
	final WifiPrinter printer;
	
	WifiCancelListener(WifiPrinter printer){
		this.printer = printer;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}
}
