/*
 * Reacts to text from the barcode input only when the input is enabled and the text ends with a
 * carriage return or line feed, which marks a completed scan. It then removes every CR and LF,
 * trims the code and passes it to the fragment's onBarcodeScanned. A database error is shown in a
 * dialog that includes the code.
 */
package talverix.android.apps.modules.movements;

import android.widget.TextView;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.TextCallback;

import java.sql.SQLException;

class ScanListener implements TextCallback {
	
	final MovementFragment owner;
	
	ScanListener(MovementFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onTextReady(TextView view, CharSequence text) {

		String barcode = text.toString();

		if (owner.barcodeInput.isEnabled() && barcode.length() > 0
				&& (barcode.endsWith("\n") || barcode.endsWith("\r"))) {

			barcode = barcode.replaceAll("\\r\\n|\\r|\\n", "").trim();
			
			try {	
				owner.onBarcodeScanned(barcode);
			} catch (SQLException e) {
				LogUtils.showErrorDialog(owner.activity, "Error while inserting barcode ean [" + barcode + "]", e, true);
			}

		}
	}

}
