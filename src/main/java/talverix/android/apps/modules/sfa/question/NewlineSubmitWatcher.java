package talverix.android.apps.modules.sfa.question;

import android.widget.TextView;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.util.TextCallback;

final class NewlineSubmitWatcher implements TextCallback {
	
	@Override
	public void onTextReady(TextView w, CharSequence p_text) {
		String text = p_text.toString();
		// A trailing newline marks finished input: it is handed to the validator, then the field is
		// cleared for the next scan.
		if(text.length() > 0 && text.endsWith("\n"))
		{
			// Assumes the view is a BarcodeEditText; any other view throws ClassCastException.
			BarcodeEditText barcode = (BarcodeEditText) w;
			if(barcode.getValidator() != null)
			{
				barcode.validate();
				barcode.clear();
			}
		}
	}	
}
