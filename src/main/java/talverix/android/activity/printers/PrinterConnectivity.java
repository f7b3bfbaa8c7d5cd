/*
 * Turns USB vendor, product and class codes into readable names, formats numbers as uppercase hex,
 * checks whether a Wi-Fi, USB or Bluetooth printer is already stored, and finds an attached USB
 * device for a printer. Name lookups use two maps loaded lazily from string-array resources into
 * static fields shared by all callers until clearCaches drops them. Each stored check reads a
 * whole printer table and compares rows in Java.
 */
package talverix.android.activity.printers;

import android.content.Context;
import android.database.Cursor;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import talverix.android.activity.printers.model.BluetoothPrinter;
import talverix.android.activity.printers.model.Printer;
import talverix.android.activity.printers.model.UsbPrinter;
import talverix.android.activity.printers.model.WifiPrinter;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;

import java.util.HashMap;
import java.util.Map;

public class PrinterConnectivity {

	/**
	 * Looked up with four-digit uppercase hex vendor ids; null until first use and again after
	 * clearCaches.
	 */
	private static HashMap vendorNames;
	/**
	 * Looked up with the padded vendor id followed by the padded product id, eight hex digits in
	 * all.
	 */
	private static HashMap productNames;

	/**
	 * Returns null when the id is absent, so callers supply a fallback name; the key must match
	 * the resource spelling exactly.
	 */
	public static String vendorName(Context context, String vendorId) {
		if (vendorNames == null)
			vendorNames = loadNameMap(context, R.array.vendor_id_array);
		return (String) vendorNames.get(vendorId);
	}

	public static String productName(Context context, String productId) {
		if (productNames == null)
			productNames = loadNameMap(context, R.array.product_id_array);
		return (String) productNames.get(productId);
	}

	public static void clearCaches() {
		// Each loaded map is cleared on its own.
		if (vendorNames != null) {
			vendorNames.clear();
			vendorNames = null;
		}
		if (productNames != null) {
			productNames.clear();
			productNames = null;
		}
	}

	// Entries of the array resource have the form "id|name"
	public static HashMap loadNameMap(Context context, int resourceId) {
		String[] names = context.getResources().getStringArray(resourceId);
		HashMap map = new HashMap(names.length);
		for (String name : names) {
			// Limit 2 splits only at the first bar, so "12AB|Foo|Bar" maps "12AB" to "Foo|Bar". An
			// entry without a bar leaves one element and pair[1] throws; a repeated id keeps its
			// last name.
			String[] pair = name.split("\\|", 2);
			map.put(pair[0], pair[1]);
		}
		return map;
	}

	/**
	 * Unknown codes, and the application- and vendor-specific classes, include the value as at
	 * least two lowercase hex digits: 200 gives "0xc8".
	 */
	public static String usbClassName(int usbClass) {
		String usbClassName;
		switch (usbClass) {

		case UsbConstants.USB_CLASS_PER_INTERFACE:
			usbClassName = "(Defined Per Interface)";
			break;
		case UsbConstants.USB_CLASS_AUDIO:
			usbClassName = "Audio";
			break;
		case UsbConstants.USB_CLASS_COMM:
			usbClassName = "Communications";
			break;
		case UsbConstants.USB_CLASS_HID:
			usbClassName = "Human Interface Device";
			break;
		case UsbConstants.USB_CLASS_PHYSICA:
			usbClassName = "Physical";
			break;
		case UsbConstants.USB_CLASS_STILL_IMAGE:
			usbClassName = "Still Image";
			break;
		case UsbConstants.USB_CLASS_PRINTER:
			usbClassName = "Printer";
			break;
		case UsbConstants.USB_CLASS_MASS_STORAGE:
			usbClassName = "Mass Storage";
			break;
		case UsbConstants.USB_CLASS_HUB:
			usbClassName = "Hub";
			break;
		case UsbConstants.USB_CLASS_CDC_DATA:
			usbClassName = "CDC Control";
			break;
		case UsbConstants.USB_CLASS_CSCID:
			usbClassName = "Content Smart Card";
			break;
		case UsbConstants.USB_CLASS_CONTENT_SEC:
			usbClassName = "Content Security";
			break;
		case UsbConstants.USB_CLASS_VIDEO:
			usbClassName = "Video";
			break;
		case UsbConstants.USB_CLASS_WIRELESS_CONTROLLER:
			usbClassName = "Wireless Controller";
			break;
		case UsbConstants.USB_CLASS_MISC:
			usbClassName = "Wireless Miscellaneous";
			break;
		case UsbConstants.USB_CLASS_APP_SPEC:
			usbClassName = String.format("Application Specific 0x%02x",
					usbClass);
			break;
		case UsbConstants.USB_CLASS_VENDOR_SPEC:
			usbClassName = String.format("Vendor Specific 0x%02x", usbClass);
			break;
		default:
			usbClassName = String.format("0x%02x", usbClass);
			break;
		}
		return usbClassName;
	}

	/**
	 * Prepends the digit for number % 16 and divides by 16 until zero: 1234 leaves remainders 2,
	 * 13, 4 and gives "4D2". Zero gives an empty string, there is no padding, and input must be
	 * non-negative for the remainder to index mapping.
	 */
	public static String toHex(int number) {
		char[] mapping = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		String output = "";
		while (number != 0x00) {
			output = mapping[number % 16] + output;
			number = number / 16;
		}
		return output;
	}

	/**
	 * Any Printer that is neither WifiPrinter nor UsbPrinter is cast to BluetoothPrinter, so
	 * another subtype throws ClassCastException.
	 */
	public static boolean isPrinterSaved(DatabaseManager database,
			Printer printer) {
		boolean isPrinterSaved;
		if (printer instanceof WifiPrinter) {
			isPrinterSaved = isWifiPrinterSaved(database,
					((WifiPrinter) printer).getHost(),
					((WifiPrinter) printer).getPort());
		} else if (printer instanceof UsbPrinter) {
			isPrinterSaved = isUsbPrinterSaved(database,
					((UsbPrinter) printer).getVendorId(),
					((UsbPrinter) printer).getProductId());
		} else {
			isPrinterSaved = isBluetoothPrinterSaved(database,
					((BluetoothPrinter) printer).getAddress());
		}
		return isPrinterSaved;
	}

	/**
	 * A match needs host and port both equal, so the same host on another port counts as unsaved;
	 * the scan stops at the first match and ORDER BY affects only scan order.
	 */
	public static boolean isWifiPrinterSaved(DatabaseManager database,
			String host, int port) {
		boolean isPrinterSaved = false;
		Cursor printeresCursor = database
				.rawQuery("SELECT * FROM core_printers_wifi ORDER BY printer_name");
		try {
			while (printeresCursor.moveToNext()) {
				WifiPrinter printer = new WifiPrinter(printeresCursor);
				if (printer.getHost().equals(host)
						&& printer.getPort() == port) {
					isPrinterSaved = true;
					break;
				}
			}
		} finally {
			// Runs even when building a printer from a row throws.
			printeresCursor.close();
		}
		return isPrinterSaved;
	}

	/**
	 * Only vendor and product ids are compared; path and name are ignored.
	 */
	public static boolean isUsbPrinterSaved(DatabaseManager database,
			int vendorId, int productId) {
		boolean isPrinterSaved = false;
		Cursor printeresCursor = database
				.rawQuery("SELECT * FROM core_printers_usb ORDER BY printer_id");
		try {
			while (printeresCursor.moveToNext()) {
				UsbPrinter printer = new UsbPrinter(printeresCursor);
				if (printer.getVendorId() == vendorId
						&& printer.getProductId() == productId) {
					isPrinterSaved = true;
					break;
				}
			}
		} finally {
			printeresCursor.close();
		}
		return isPrinterSaved;
	}

	public static boolean isBluetoothPrinterSaved(DatabaseManager database,
			String mac) {
		boolean isPrinterSaved = false;
		Cursor printeresCursor = database
				.rawQuery("SELECT * FROM core_printers_bt ORDER BY printer_mac");
		try {
			while (printeresCursor.moveToNext()) {
				BluetoothPrinter printer = new BluetoothPrinter(printeresCursor);
				if (printer.getAddress().equals(mac)) {
					isPrinterSaved = true;
					break;
				}
			}
		} finally {
			printeresCursor.close();
		}
		return isPrinterSaved;
	}

	/**
	 * Returns the first attached device whose vendor and product ids both equal the printer's, or
	 * null if none does. The printer must be a UsbPrinter or the cast throws.
	 */
	public static UsbDevice findUsbDevice(Printer printer, Context context) {
		UsbDevice device = null;
		UsbManager manager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		int currentPrinterProductId = ((UsbPrinter) printer).getProductId();
		int currentPrinterVendorId = ((UsbPrinter) printer).getVendorId();
		for (Map.Entry<String, UsbDevice> deviceElement : deviceList.entrySet()) {
			if (currentPrinterVendorId == deviceElement.getValue()
					.getVendorId()
					&& currentPrinterProductId == deviceElement.getValue()
							.getProductId()) {
				device = deviceElement.getValue();
				break;
			}
		}
		return device;
	}
}
