/*
 * Wrapper around a plain EditText: clearing empties its text and enabling toggles it; the
 * question's value is not touched directly.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class TextFieldWidget extends QuestionWidget
{
	final EditText editText;
	
	TextFieldWidget(View p_viewGroup, EditText p_editText)
	{
		super(p_viewGroup);
		editText = p_editText;
	}
	
	@Override
	public void clear()
	{
		// Unlike BarcodeFieldWidget, this does not call the question's setValue itself.
		editText.setText("");
	}

	@Override
	public void setEnabled(boolean _true)
	{
		editText.setEnabled(_true);
	}
}
