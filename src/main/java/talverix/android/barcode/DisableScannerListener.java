/*
 * Dialog button handler that turns barcode scanning off by setting BarcodeScanner's static flag,
 * so later startScan calls do nothing, then shows a long toast asking for manual entry.
 */
package talverix.android.barcode;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

final class DisableScannerListener implements DialogInterface.OnClickListener {
		final Activity activity;

		DisableScannerListener(final Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			BarcodeScanner.scannerDisabled = true;
			Toast.makeText(activity.getApplicationContext(),
					"Barcode reader disabled, manual entry required",
					Toast.LENGTH_LONG).show();
		}

	}
