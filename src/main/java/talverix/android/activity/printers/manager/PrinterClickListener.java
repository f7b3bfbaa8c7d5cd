/*
 * Item-click handler installed by setUpList: in print mode, when file paths were passed in, a tap
 * prints straight to the tapped printer with no connection test; otherwise it opens that printer's
 * edit dialog.
 */
package talverix.android.activity.printers.manager;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.printers.model.Printer;

class PrinterClickListener implements AdapterView.OnItemClickListener {
	final SavedPrinterListFragment fragment;
	
	PrinterClickListener(SavedPrinterListFragment fragmentIn) {
		fragment = fragmentIn;
	}
	
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final Printer printer = fragment.adapter2.getPrinter(position);
		
		if (fragment.filePaths != null) {
			fragment.startPrint(printer);
		} else {
			printer.showEditDialog(fragment.printerActivity, fragment.database2, fragment.adapter2);
		}
	}

}
