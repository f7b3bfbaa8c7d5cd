/*
 * A long press on a barcode field hands that field to the survey activity and starts an EAN-13
 * scan whose result comes back under the activity's barcode request code.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.BarcodeLauncher;

final class BarcodeLongClickListener implements View.OnLongClickListener
{
	BarcodeLongClickListener(SurveyActivity activity, BarcodeEditText scanner)
	{
		this.activity = activity;
		this.scanner = scanner;
	}

	public boolean onLongClick(View v)
	{
		// Done before the scan starts, so the activity already holds the field this scan is for.
		activity.setIntentBarcode(scanner);
		BarcodeLauncher.startScan(activity, SurveyActivity.RESULT_DONE_BARCODE, "BARCODE.EAN_13");
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}

	final SurveyActivity activity;
	final BarcodeEditText scanner;
}
