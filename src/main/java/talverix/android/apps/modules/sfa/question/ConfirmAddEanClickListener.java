/*
 * On click, opens a modal confirmation dialog showing the candidate text. Continue hands this
 * listener to ConfirmAddEanOkListener, which writes the text to the bean's ean_code column, pushes
 * it through the barcode field's validator and clears the field. Cancel goes to
 * CancelDialogListener. Both dialog listeners read bean, text and barcodeField from this object.
 */
package talverix.android.apps.modules.sfa.question;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.hardware.scanner.BarcodeEditText;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;

/**
 * Fields are final and package-visible because the dialog button listeners read them straight from
 * this instance.
 */
final class ConfirmAddEanClickListener implements View.OnClickListener
{
	final SurveyActivity activity;
	final BarcodeEditText barcodeField; 
	final SQLBean bean; 
	final String text;

	ConfirmAddEanClickListener(SurveyActivity p_activity, SQLBean p_bean, String p_text, BarcodeEditText p_barcodeField)
	{
		activity = p_activity;
		bean = p_bean;
		text = p_text;
		barcodeField = p_barcodeField;
	}
	
	@Override
	public void onClick(View v) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);	    		
		alertDialog.setTitle(DICConfig.getLabel("survey_packaging_add_ean"));
		// Not cancelable: back or an outside touch does not dismiss it, so the user must pick one
		// of the two buttons.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(DICConfig.getLabel("action_process_continue"),
				new ConfirmAddEanOkListener(this));
		alertDialog.setNegativeButton(DICConfig.getLabel("action_cancel"),
				new CancelDialogListener(this));
		
		// A centred TextView is the dialog body, showing the text that will be stored if the user
		// continues.
		TextView t = new TextView(activity);
		t.setText(text);
		t.setGravity(Gravity.CENTER);
		alertDialog.setView(t);
		
		alertDialog.show(); 
	}
}
