/*
 * First item-click handler of the saved-printer list: in print mode a tap prints only when the
 * printer's connection test passes, and in management mode it opens the edit dialog, first
 * refreshing a USB printer's device path from the attached devices.
 */
package talverix.android.activity.printers.manager;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.model.UsbPrinter;

class PrinterSelectListener implements AdapterView.OnItemClickListener {
	final SavedPrinterListFragment fragment;
	
	PrinterSelectListener(SavedPrinterListFragment fragmentIn) {
		fragment = fragmentIn;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final Printer printer = fragment.adapter2.getPrinter(position);
		
		if (fragment.filePaths != null) {
			if (printer.testConnection(fragment.printerActivity)) {
				fragment.startPrint(printer);
			}
		} else {
			if (printer instanceof UsbPrinter) {
				fragment.setUsbDeviceName((UsbPrinter) printer);
			}
			
			printer.showEditDialog(fragment.printerActivity, fragment.database2, fragment.adapter2);
		}
	}
}
