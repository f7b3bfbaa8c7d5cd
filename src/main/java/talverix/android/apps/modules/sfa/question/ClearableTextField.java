/*
 * Question widget over one text field: clear empties the text, and setEnabled toggles only that
 * field, not the view given to the base class.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class ClearableTextField extends QuestionWidget
{
	ClearableTextField(View view, EditText text)
	{
		super(view);
		this.text = text;
	}
	
	@Override
	public void clear()
	{
		text.setText("");
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		text.setEnabled(enabled);
	}
	
	final EditText text;
}
