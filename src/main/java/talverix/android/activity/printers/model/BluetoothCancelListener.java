/*
 * Negative-button handler for the Bluetooth edit dialog; it only cancels the dialog and changes
 * neither the printer nor the database.
 */
package talverix.android.activity.printers.model;

import android.content.DialogInterface;

class BluetoothCancelListener implements DialogInterface.OnClickListener{

	final BluetoothPrinter printer;
	
	BluetoothCancelListener(BluetoothPrinter printer){
		this.printer = printer;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}
}
