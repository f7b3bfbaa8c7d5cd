/*
 * Negative-button handler for the USB edit dialog; it only cancels the dialog and changes neither
 * the printer nor the database.
 */
package talverix.android.activity.printers.model;

import android.content.DialogInterface;

class UsbCancelListener implements DialogInterface.OnClickListener{
	final UsbPrinter printer;
	
	UsbCancelListener(UsbPrinter printer){
		this.printer = printer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		dialog.cancel();	
	}
}
