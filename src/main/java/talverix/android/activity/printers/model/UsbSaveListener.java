/*
 * OK-button handler for the USB edit dialog. It copies the path, name, ids and names from the edit
 * view into the printer, saves it, cancels the dialog and tells the adapter to refresh. The
 * printer class is not read from the view, so it keeps its old value. Any exception stops the
 * sequence and is passed to LogUtils2.showError. Fields copied before the failure stay changed on
 * the printer.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.UsbPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;

class UsbSaveListener implements DialogInterface.OnClickListener{
	final UsbPrinter printer;
	final UsbPrinterView view; 
	final DatabaseManager db;
	final BasePrinterAdapter adapter; 
	final Activity activity;
	
	UsbSaveListener(UsbPrinter printer, UsbPrinterView view, DatabaseManager db, BasePrinterAdapter adapter, Activity activity){
		this.printer = printer;
		this.view = view;
		this.db = db;
		this.adapter = adapter;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			printer.path = view.getUsbPath();
			printer.name = view.getUsbName();
			printer.vendorId = view.getVendorId();
			printer.productId = view.getProductId();
			printer.vendor = view.getVendor();
			printer.product = view.getProduct();
			printer.save(db);
			dialog.cancel();
			adapter.onDataChanged();
		} catch(Exception e){
			LogUtils2.showError(activity, "onClick", e);
		}
	}
}
