/*
 * Responds to a tap on a printer row by looking up the printer at that position in the fragment's
 * adapter. If the database already holds that printer, it asks before replacing it, with
 * AddPrinterConfirmListener on "Yes" sharing the same list. Otherwise it saves the printer at once
 * as a one-item list through the activity.
 */
package talverix.android.activity.printers.manager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.printers.PrinterConnectivity;
import talverix.android.activity.printers.model.Printer;

import java.util.ArrayList;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final PrinterListFragment fragment;

	ItemClickListener(PrinterListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Printer selectedPrinter = fragment.adapter.getPrinter(position);
	
		// The list is created empty and filled on only one path: either the confirm listener adds
		// the printer later, or the else branch adds it right away.
		final ArrayList<Printer> selected = new ArrayList<Printer>();
		// Declining does not just close the dialog; it opens SavedPrinterListFragment.
		if (PrinterConnectivity.isPrinterSaved(fragment.database, selectedPrinter))
			new AlertDialog.Builder(fragment.activity).setTitle(selectedPrinter.getName() + " is already saved").setMessage("Are you sure you want to replace this printer?").setPositiveButton(android.R.string.yes, new AddPrinterConfirmListener(this, selected, selectedPrinter)).setNegativeButton(android.R.string.no, new OpenFragmentClickListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
		else {
			selected.add(selectedPrinter);
			fragment.activity.savePrinters(selected);
		}
	}
}
