/*
 * Handles "Yes" on a replace prompt raised by the "Add all" menu action. It saves only the printer
 * it was built with, wrapped in a new one-item list, and then cancels the dialog.
 */
package talverix.android.activity.printers.manager;

import android.content.DialogInterface;

import talverix.android.activity.printers.model.Printer;

import java.util.ArrayList;

class AddPrinterClickListener implements DialogInterface.OnClickListener {
	final PrinterListFragment fragment;
	final Printer printer;

	AddPrinterClickListener(PrinterListFragment fragment, Printer printer) {
		this.fragment = fragment;
		this.printer = printer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Each confirmed replacement gets its own fresh list, so it is saved apart from the batch
		// that the menu action has already saved.
		ArrayList<Printer> selected = new ArrayList<Printer>();
		selected.add(printer);
		fragment.activity.savePrinters(selected);
		dialog.cancel();
	}
}
