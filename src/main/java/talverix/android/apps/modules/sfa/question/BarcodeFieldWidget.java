/*
 * Adapts a barcode input field to the QuestionWidget contract, so the owning question can reset
 * both its stored answer and the field's text, or switch the field on and off.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.hardware.scanner.BarcodeEditText;

final class BarcodeFieldWidget extends QuestionWidget
{
	final Question question;
	final BarcodeEditText barcodeField;
	
	BarcodeFieldWidget(View p_viewGroup, Question p_question, BarcodeEditText p_barcodeField)
	{
		super(p_viewGroup);
		question = p_question;
		barcodeField = p_barcodeField;
	}
	
	@Override
	public void clear()
	{
		// Empty string rather than null goes through Question.setValue, so the answer counts as
		// changed and the activity re-evaluates conditions that depend on it.
		question.setValue("");
		barcodeField.setText("");
	}

	@Override
	public void setEnabled(boolean _true)
	{
		barcodeField.setEnabled(_true);
	}
}
