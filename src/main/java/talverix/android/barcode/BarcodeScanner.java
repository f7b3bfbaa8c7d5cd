package talverix.android.barcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import talverix.android.market.R;

/**
 * The Class BarcodeScanner
 */
public final class BarcodeScanner {

	/**
	 * Set only by DisableScannerListener when the user declines the install offer. Being static,
	 * it keeps scanning off for every later startScan call in this process.
	 */
	static boolean scannerDisabled = false;

	/**
	 * Checks if is enabled.
	 * 
	 * @return true, if is enabled
	 */
	public static boolean isEnabled() {
		return !scannerDisabled;
	}

	/**
	 * Starts the external barcode scanner. If it is not installed, offers to
	 * install it or to disable scanning.
	 * 
	 * @param activity
	 *            the activity link
	 * @param tag
	 *            request code used for startActivityForResult, the scanner
	 *            output will be supplied in onActivityResult
	 * @param type
	 *            the part after the first "." is sent to the scanner as
	 *            "SCAN_MODE"; without a "." "PRODUCT_MODE" is used
	 */
	public static void startScan(Activity activity, int tag, String type) {
		if (isEnabled()) {

			// Only the first "." splits, so "a.ONE_D_MODE" sends "ONE_D_MODE" and "a.b.c" sends
			// "b.c". A null type throws NullPointerException.
			String mode = type.indexOf(".") != -1 ? type
					.substring(type.indexOf(".") + 1) : "PRODUCT_MODE";

			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", mode);

			try {
				activity.startActivityForResult(intent, tag);
			} catch (ActivityNotFoundException e) {
				// Thrown when no installed app handles the scan intent. The user then either
				// installs the scanner or turns scanning off.
				AlertDialog.Builder downloadDialog = new AlertDialog.Builder(
						activity);

				downloadDialog.setTitle(R.string.intall_barcode_title);
				downloadDialog.setMessage(R.string.intall_barcode_message);

				OnClickListener install = new OpenMarketListener(activity);
				OnClickListener disable = new DisableScannerListener(activity);
				
				downloadDialog.setPositiveButton(R.string.action_yes,
						install);
				downloadDialog.setNegativeButton(R.string.action_no,
						disable);
				downloadDialog.show();
			}
		}
	}

}
