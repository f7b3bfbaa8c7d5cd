/*
 * Widget wrapper for an NFC question button; clearing also resets the button caption to the
 * configured empty-state label.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.Button;

import talverix.android.apps.config.DICConfig;

final class NfcButtonWidget extends QuestionWidget
{
	final Question question;
	final Button button;
	
	NfcButtonWidget(View p_viewGroup, Question p_question, Button p_button)
	{
		super(p_viewGroup);
		question = p_question;
		button = p_button;
	}

	@Override
	public void clear()
	{
		question.setValue(null);
		// The caption goes back to the empty label because after a reset the button should no
		// longer show the previous tag value.
		button.setText(DICConfig.getLabel("sfa_nfc_button_empty"));
	}

	@Override
	public void setEnabled(boolean _true)
	{
		button.setEnabled(_true);
	}
}
