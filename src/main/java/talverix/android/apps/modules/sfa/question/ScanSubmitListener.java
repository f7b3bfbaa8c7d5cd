/*
 * Button handler that submits the scanner field's text. When the field is empty it does nothing,
 * so empty input is never validated.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class ScanSubmitListener implements View.OnClickListener
{
	ScanSubmitListener(BarcodeEditText scanner)
	{
		this.scanner = scanner;
	}

	public void onClick(View v)
	{
		if (scanner.getText().toString().length() > 0)
			scanner.submit();
	} 

	final BarcodeEditText scanner;
}
