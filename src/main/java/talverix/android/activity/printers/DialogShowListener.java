/*
 * Once the add-printer dialog is shown, swaps its positive button's handler for a
 * SaveClickListener, so the dialog stays open until the save logic dismisses it. It carries the
 * activity, dialog and type spinner that SaveClickListener reads.
 */
package talverix.android.activity.printers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.Spinner;

class DialogShowListener implements DialogInterface.OnShowListener{

	final PrinterManagerActivity activity;
	final AlertDialog dialog;
	final Spinner spinner;
	
	DialogShowListener(PrinterManagerActivity act, AlertDialog di, Spinner spin){
		activity = act;
		dialog = di;
		spinner = spin;
	}
	@Override
	public void onShow(final DialogInterface dialogInterface) {
	     Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	     b.setOnClickListener(new SaveClickListener(this, dialogInterface));

	   }
}
