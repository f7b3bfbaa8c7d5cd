/*
 * Clear button handler. It resets the question's UI data, then calls the field's focus-change
 * listener as if focus had left, so a cleared value is reported the same way as a picked one.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;
import android.widget.EditText;

import talverix.android.apps.log.LogUtils;

final class ResetClickListener implements DialogInterface.OnClickListener
{
	ResetClickListener(Question question, EditText text)
	{
		this.question = question;
		this.text = text;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		question.resetUIData();
		// notify change
		if (text.getOnFocusChangeListener() != null)
			text.getOnFocusChangeListener().onFocusChange(text, false);
		else
			LogUtils.warn(this, "onDateSet", "listener not defined, change will not be notified");
	}

	final Question question;
	final EditText text;
}
