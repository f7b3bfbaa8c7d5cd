/*
 * OK-button handler for the Bluetooth edit dialog. It copies the name and MAC from the edit view
 * into the printer, saves it, cancels the dialog and tells the adapter to refresh. All steps run
 * in that order inside one try, so any exception skips the later steps and is passed to
 * LogUtils2.showError. The printer object is changed before the save, so a failed save leaves it
 * holding the new values.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.BluetoothPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;

class BluetoothSaveListener implements DialogInterface.OnClickListener{
	final BluetoothPrinter printer;
	final BluetoothPrinterView view;
	final DatabaseManager db;
	final BasePrinterAdapter adapter;
	final Activity activity;
	
	BluetoothSaveListener(BluetoothPrinter printer, BluetoothPrinterView view, DatabaseManager db, BasePrinterAdapter adapter, Activity activity){
		this.printer = printer;
		this.view = view;
		this.db = db;
		this.adapter = adapter;
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
		printer.name = view.getBtName();
		printer.address = view.getMac();
		printer.save(db);
		dialog.cancel();
		adapter.onDataChanged();
		} catch(Exception e){
			LogUtils2.showError(activity, "onClick", e);
		}
	}
	
	

}
