/*
 * Printer attached over USB and stored in core_printers_usb. It is described by a device path,
 * numeric vendor and product ids, optional vendor and product names, and a class string. It loads
 * from a cursor row, with or without names supplied by the caller, saves with replace on conflict
 * and deletes by name. Its edit dialog's OK button runs UsbSaveListener. It counts as reachable
 * when PrinterConnectivity finds a matching attached device.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import talverix.android.activity.printers.PrinterConnectivity;
import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.UsbPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

public class UsbPrinter extends Printer {

	String path;
	int vendorId;
	int productId;
	/**
	 * Vendor and product names are not read from any column; they stay null unless passed to a
	 * constructor or set by the save listener.
	 */
	String vendor;
	String product;
	private String printerClass;

	public UsbPrinter(String path, String name, int vendorId, int productId, String vendor, String product, String printerClass) {
		super(name);
		this.path = path;
		this.vendorId = vendorId;
		this.productId = productId;
		this.vendor = vendor;
		this.product = product;
		this.printerClass = printerClass;
	}

	public UsbPrinter(Cursor cursor) {
		super(cursor);
		this.path = cursor.getString(cursor.getColumnIndexOrThrow("printer_path"));
		this.vendorId = cursor.getInt(cursor.getColumnIndexOrThrow("vendor_id"));
		this.productId = cursor.getInt(cursor.getColumnIndexOrThrow("product_id"));
		// This constructor leaves the vendor and product null, which makes the list adapter show
		// the numeric ids instead of names.
		this.printerClass = cursor.getString(cursor.getColumnIndexOrThrow("printer_class"));
	}

	public UsbPrinter(Cursor cursor, String vendor, String product) {
		super(cursor, vendor, product);
		this.path = cursor.getString(cursor.getColumnIndexOrThrow("printer_path"));
		this.vendorId = cursor.getInt(cursor.getColumnIndexOrThrow("vendor_id"));
		this.productId = cursor.getInt(cursor.getColumnIndexOrThrow("product_id"));
		this.vendor = vendor;
		this.product = product;
		this.printerClass = cursor.getString(cursor.getColumnIndexOrThrow("printer_class"));
	}

	@Override
	public void showEditDialog(Activity activity, DatabaseManager databaseManager, BasePrinterAdapter printerAdapter) {
		UsbPrinterView editView = new UsbPrinterView(activity);
		editView.setOrientation(LinearLayout.VERTICAL);
		editView.bind(getPath(), getName(), getVendor(), getProduct(), getVendorId(), getProductId(), getPrinterClass(),
				databaseManager);

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.menu_printer_info);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.action_ok, new UsbSaveListener(this, editView, databaseManager, printerAdapter, activity));
		alert.setNegativeButton(R.string.action_cancel, new UsbCancelListener(this));
		ScrollView scrollV = new ScrollView(activity); 
		scrollV.addView(editView);
		alert.setView(scrollV);
		alert.show();
	}

	@Override
	public void delete(DatabaseManager databaseManager) {
		// Matches on name only, so every stored USB row with that name is removed, whatever its
		// ids.
		databaseManager.execWithParams("DELETE FROM core_printers_usb WHERE printer_name = ?", new int[] { 1 },
				new Object[] { name });
		
	}

	@Override
	public void save(DatabaseManager databaseManager) {
		ContentValues values = new ContentValues();
		// The id joins the two numbers as decimal text with no separator: vendor 1208 and product
		// 514 give 1208514.
		values.put("printer_id", String.valueOf(vendorId) + String.valueOf(productId));
		values.put("printer_path", path);
		values.put("printer_name", name);
		// Only the numeric ids are saved; the vendor and product names are not written.
		values.put("vendor_id", vendorId);
		values.put("product_id", productId);
		values.put("printer_class", printerClass);
		values.put("printer_is_default", isDefault);
		databaseManager.insertWithConflict("core_printers_usb", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getPath() {
		return path;
	}

	public int getVendorId() {
		return vendorId;
	}

	public int getProductId() {
		return productId;
	}

	public String getVendor() {
		return vendor;
	}

	public String getProduct() {
		return product;
	}

	public String getPrinterClass() {
		return printerClass;
	}

	public void setPath(String path) {
		this.path = path;
	
	}
	
	@Override
	public boolean testConnection(Activity activity) {
		boolean reachable = true;
		// A null result means no attached device matched this printer.
		if(PrinterConnectivity.findUsbDevice(this, activity) == null){
			reachable = false;
			Toast.makeText(activity, R.string.menu_printer_not_visible, Toast.LENGTH_SHORT).show();
		}
		return reachable;
	}

}
