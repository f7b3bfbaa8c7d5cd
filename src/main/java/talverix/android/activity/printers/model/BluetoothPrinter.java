/*
 * Printer reached through a Bluetooth MAC address and stored in the core_printers_bt table. It
 * loads from a cursor row, writes itself back with replace on conflict and deletes by address. It
 * opens an edit dialog whose OK button runs BluetoothSaveListener. It tests reachability by
 * opening and then closing an RFCOMM socket.
 */
package talverix.android.activity.printers.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelUuid;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import talverix.android.activity.printers.adapter.BasePrinterAdapter;
import talverix.android.activity.printers.settings.BluetoothPrinterView;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

import java.lang.reflect.Method;
import java.util.UUID;

public class  BluetoothPrinter extends Printer{

	String address;
	
	public BluetoothPrinter(String name, String address) {
		super(name);
		this.address = address;
	}

	public BluetoothPrinter(Cursor cursor) {
		super(cursor);
		// Read after the base constructor has taken the name and default flag from the same row.
		this.address = cursor.getString(cursor.getColumnIndexOrThrow("printer_mac"));
	}

	@Override
	public void showEditDialog(Activity activity, DatabaseManager databaseManager, BasePrinterAdapter printerAdapter) {
		BluetoothPrinterView editView = new BluetoothPrinterView(activity);
		editView.setOrientation(LinearLayout.VERTICAL);
		editView.bind(getName(), getAddress(), databaseManager);

		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(R.string.menu_printer_info);
		alert.setCancelable(false);
		// The save listener writes the edited fields back into this same object and then saves it.
		alert.setPositiveButton(R.string.action_ok, new BluetoothSaveListener(this, editView, databaseManager, printerAdapter, activity));
		alert.setNegativeButton(R.string.action_cancel, new BluetoothCancelListener(this));
		ScrollView scrollV = new ScrollView(activity); 
		scrollV.addView(editView);
		alert.setView(scrollV);
		alert.show();
	}

	@Override
	public void delete(DatabaseManager databaseManager) {
		// Rows are matched by MAC address, so every row with that address is removed.
		databaseManager.execWithParams("DELETE FROM core_printers_bt WHERE printer_mac = ?", new int[] { 1 },
				new Object[] { address });
	}

	public String getAddress() {
		return address;
	}

	@Override
	public void save(DatabaseManager databaseManager) {
		ContentValues values = new ContentValues();
		values.put("printer_mac", address);
		values.put("printer_name", name);
		values.put("printer_is_default", isDefault);
		// A row that conflicts with an existing key replaces it instead of failing.
		databaseManager.insertWithConflict("core_printers_bt", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	@Override
	public boolean testConnection(Activity activity) {
		boolean reachable = true;
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// An address that is not a valid MAC makes this call throw before the try block, so that
		// case is not turned into a false result.
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		BluetoothSocket socket = null;
		try {
			// getUuids is called by reflection; the first service UUID is used for the socket
			Method m = device.getClass().getMethod("getUuids");
			ParcelUuid[] uuids = (ParcelUuid[]) m.invoke(device);
			// A null or empty UUID array throws here; the exception is caught and reported as
			// unreachable.
			UUID uuid = uuids[0].getUuid();

			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);

			// Discovery is stopped first because a scan in progress slows or disrupts the
			// connection attempt.
			bluetoothAdapter.cancelDiscovery();

			// Blocks until the link opens or fails; any failure falls into the catch below.
			socket.connect();
			socket.close();
		} catch (Exception e) {
			reachable = false;
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception closeError) {
					// The socket is discarded either way.
				}
			}
			Toast.makeText(activity, R.string.menu_printer_not_visible, Toast.LENGTH_LONG).show();
		}
		return reachable;
	}
}
