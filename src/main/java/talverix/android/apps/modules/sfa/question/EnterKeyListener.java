/*
 * Pressing Enter submits the scanner field. Only key-down is handled, so one press submits once,
 * and other keys return false so the field processes them normally.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.KeyEvent;
import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class EnterKeyListener implements View.OnKeyListener
{
	EnterKeyListener(BarcodeEditText scanner)
	{
		this.scanner = scanner;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
		{
			scanner.submit();
			return true;
		}
		return false;
	} 

	final BarcodeEditText scanner;
}
