/*
 * Base type for every printer kind. It holds the display name and the default flag that the list
 * adapter marks with a star. It declares the save, delete, edit-dialog and connection-test
 * operations that each kind implements for its own table and transport.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.database.Cursor;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.jdbc.sqlite.DatabaseManager;

public abstract class Printer {
	protected String name;
	protected boolean isDefault;

	public Printer() {

	}

	public Printer(String name) {
		this.name = name;
	}

	public Printer(Cursor cursor) {
		name = cursor.getString(cursor.getColumnIndexOrThrow("printer_name"));
		// Stored as an integer; any nonzero value counts as default.
		isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("printer_is_default")) != 0;
	}

	/**
	 * Reads the same two columns as the one-argument constructor; the vendor and product are
	 * stored by the subclass.
	 */
	public Printer(Cursor cursor, String vendor, String product) {
		name = cursor.getString(cursor.getColumnIndexOrThrow("printer_name"));
		isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("printer_is_default")) != 0;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public abstract void save(DatabaseManager databaseManager);

	public abstract void showEditDialog(final Activity activity, final DatabaseManager databaseManager, final BasePrinterAdapter printerAdapter);

	public abstract void delete(DatabaseManager databaseManager);
	
	public abstract boolean testConnection(Activity activity);

}
