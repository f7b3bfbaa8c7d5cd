/*
 * OK-button handler for the Wi-Fi edit dialog. It copies the edited fields into the printer and
 * saves it under its new name. When the name has changed, it also removes the row stored under the
 * old name. It then cancels the dialog and tells the adapter to refresh. Any exception other than
 * a bad port stops the sequence and is passed to LogUtils2.showError.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.content.DialogInterface;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.WifiPrinterView;
import talverix.android.font.StringUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;

class WifiSaveListener implements DialogInterface.OnClickListener{
	final WifiPrinter printer;
	final WifiPrinterView view;
	final DatabaseManager db;
	final BasePrinterAdapter adapter;
	final Activity activity;
	
	
	WifiSaveListener(WifiPrinter printer, WifiPrinterView view, DatabaseManager db, BasePrinterAdapter adapter, Activity activity){
		this.printer = printer;
		this.view = view;
		this.db = db;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		try {
			// Captured before it is overwritten, because the delete below needs the name the old
			// row was stored under.
			String oldName = printer.name;
			printer.name = view.getWifiName();
			printer.host = view.getHostName();
			try {
				printer.port = Integer.parseInt(view.getPortName());
			} catch (NumberFormatException e) {
				// A port that is not a number keeps the previous port, and the save goes ahead.
				e.printStackTrace();
			}
			printer.queue = StringUtils.nullIfBlank(view.getQueue());
			printer.next = StringUtils.nullIfBlank(view.getNext());
			// Any letter case of DIRECT counts here, unlike in the WifiPrinter constructor that
			// takes a type.
			printer.direct = "DIRECT".equalsIgnoreCase(view.getProt());
			printer.save(db);
			// The name is the key: a renamed printer's row under the old name goes.
			if (!printer.name.equals(oldName)) {
				// The temporary printer only carries the old name, since delete matches on name
				// alone. Because the save runs first, a failed save leaves the old row in place.
				new WifiPrinter(oldName, printer.host, printer.port).delete(db);
			}
			dialog.cancel();
			adapter.onDataChanged();
		} catch (Exception e) {
			LogUtils2.showError(activity, "onClick", e);
		}
	}

	
}
