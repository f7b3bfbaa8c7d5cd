/*
 * Handles "Yes" on the replace prompt raised by tapping a row. It appends the tapped printer to
 * the list that ItemClickListener handed in, saves that list through the fragment's activity and
 * then cancels the dialog.
 */
package talverix.android.activity.printers.manager;

import android.content.DialogInterface;

import talverix.android.activity.printers.model.Printer;

import java.util.ArrayList;

class AddPrinterConfirmListener implements DialogInterface.OnClickListener {
	final ItemClickListener parent;
	final ArrayList selected;
	final Printer selectedPrinter;

	AddPrinterConfirmListener(ItemClickListener parent, ArrayList selected, Printer printer) {
		this.parent = parent;
		this.selected = selected;
		this.selectedPrinter = printer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The list arrives empty from ItemClickListener, so after this add it holds just the
		// tapped printer.
		selected.add(selectedPrinter);
		parent.fragment.activity.savePrinters(selected);
		dialog.cancel();
	}
}
