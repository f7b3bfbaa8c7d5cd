/*
 * Long-click handler that starts an external barcode scan for one field, after first registering
 * that field with the survey activity as the scan target.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.util.BarcodeLauncher;

final class BarcodeScanLongClickListener implements View.OnLongClickListener
{
	final SurveyActivity activity;
	final BarcodeEditText barcodeField; 

	BarcodeScanLongClickListener(SurveyActivity p_activity, BarcodeEditText p_barcodeField)
	{
		activity = p_activity;
		barcodeField = p_barcodeField;
	}

	@Override
	public boolean onLongClick(View v)  {
		// The field is stored on the activity before launching, so it is already set when the scan
		// returns under request code RESULT_DONE_BARCODE.
		activity.setIntentBarcode(barcodeField);
		BarcodeLauncher.startScan(activity, SurveyActivity.RESULT_DONE_BARCODE, "BARCODE.EAN_13");
		// Returning true consumes the long click, so no ordinary click or context menu follows.
		return true;
	}
}
