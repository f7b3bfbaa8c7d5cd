/*
 * Positive-button handler given to the add-printer dialog's builder; it does nothing, because
 * DialogShowListener replaces the button's listener once the dialog is shown.
 */
package talverix.android.activity.printers;

import android.content.DialogInterface;

class InfoDialogClickListener implements DialogInterface.OnClickListener{
	
	final PrinterManagerActivity activity;
	
	InfoDialogClickListener(PrinterManagerActivity mainActivity){
		activity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
