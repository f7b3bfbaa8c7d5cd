/*
 * Click handler that empties a barcode field, doing nothing when the field already holds no text.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class ClearOnClickListener implements View.OnClickListener
{
	final BarcodeEditText barcodeField;
	
	ClearOnClickListener(BarcodeEditText p_barcodeField)
	{
		barcodeField = p_barcodeField;
	}
	
	@Override
	public void onClick(View v) {
		// An empty field is skipped, so clear() and whatever it triggers run only when there is
		// text to remove.
		if(barcodeField.getText().toString().length() > 0)
			barcodeField.clear();
	}
}
