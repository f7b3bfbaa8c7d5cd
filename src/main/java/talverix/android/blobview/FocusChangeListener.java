/*
 * Tracks focus on a DataEditText. Gaining focus may start a barcode scan. Losing focus after
 * having it commits any change and, for referenced columns, starts a SoftReferenceTask that checks
 * the new text on the server. The owner's hasFocus and scanning flags are shared with
 * DataEditText, and its setValue resets scanning.
 */
package talverix.android.blobview;

import android.view.View;

import talverix.android.activity.renders.RenderResultSetActivity;
import talverix.android.barcode.BarcodeScanner;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

class FocusChangeListener implements View.OnFocusChangeListener {
	final DataEditText owner;
	final RenderResultSetActivity activity;
	final ExtendedResultSet resultSet;

	FocusChangeListener(DataEditText owner, RenderResultSetActivity activity, ExtendedResultSet resultSet) {
		this.owner = owner;
		this.activity = activity;
		this.resultSet = resultSet;
	}

	/*
	 * hack for enabling barcode capture inside DataEditText setOn OnFocusChangeListener
	 */
	@Override
	public void onFocusChange(View view, boolean gotFocus) {
		if (gotFocus) {
			owner.hasFocus = true;
			// A scan starts only for BARCODE formats when the scanner is enabled and no scan is
			// pending. The flag stays set until the next setValue.
			if (owner.format != null && owner.format.startsWith("BARCODE") && BarcodeScanner.isEnabled() && !owner.scanning) {
				owner.scanning = true;
				((RenderResultSetActivity) owner.getContext()).startIntentBarcode(owner.columnIndex, (DataEditText) view,
						owner.format);

			}
		} else if (owner.hasFocus) {
			// This branch runs only on a focus loss that follows a recorded gain, so a field that
			// never held focus is not committed.
			owner.hasFocus = false;

			if (owner.hasChanges()) {
				owner.commitChanges();

				if (owner.matchReference != null) {
					LogUtils2.logWarning(this, "onFocusChange", "Starting soft reference check on " + owner.matchReference.getLabel()
							+ "." + owner.matchReference.getTitle());
					// The field's current, untrimmed text is the key that is checked.
					new SoftReferenceTask(this).execute(new String[] { owner.getText().toString() });
				}
			}
		}
	}
}
