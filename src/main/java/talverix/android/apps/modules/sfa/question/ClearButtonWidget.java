/*
 * Widget wrapper for a question whose only control is a button; clearing drops the answer to null
 * and enabling toggles the button.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.Button;

final class ClearButtonWidget extends QuestionWidget
{
	final Question question;
	final Button button;
	
	ClearButtonWidget(View p_viewGroup, Question p_question, Button p_button)
	{
		super(p_viewGroup);
		question = p_question;
		button = p_button;
	}
	
	@Override
	public void clear()
	{
		// Only the answer is reset; the button's label is left as it is, unlike NfcButtonWidget.
		question.setValue(null);
	}

	@Override
	public void setEnabled(boolean _true)
	{
		button.setEnabled(_true);
	}
}
