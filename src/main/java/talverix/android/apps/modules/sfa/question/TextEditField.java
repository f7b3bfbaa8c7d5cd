/*
 * Question widget around one text field: clear empties it, and setEnabled toggles only that field,
 * not the view given to the base class.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class TextEditField extends QuestionWidget
{
	TextEditField(View view, EditText text)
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
