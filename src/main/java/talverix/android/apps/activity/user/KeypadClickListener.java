/*
 * Handles on-screen keypad buttons by editing whichever of the two login fields has focus. A key
 * whose first character is a digit is appended, and any other key deletes the last character.
 */
package talverix.android.apps.activity.user;

import android.view.View;
import android.widget.EditText;

class KeypadClickListener implements View.OnClickListener{
	final UserLoginActivity.ClassicLoginLayout __this__;
	final String key;
	final EditText usrCode;
	final EditText usrPass;

	KeypadClickListener(UserLoginActivity.ClassicLoginLayout layout, String key, EditText usrCode, EditText usrPass) {
		super();
		this.__this__ = layout;
		this.key = key;
		this.usrCode = usrCode;
		this.usrPass = usrPass;
	}

	@Override
	public void onClick(View view) {
		// Only the first character decides the action, so "7" appends while any non-digit label
		// acts as backspace.
		boolean isNumber = Character.isDigit(key.charAt(0));
		if (usrCode.hasFocus()) {
			if (isNumber) {
				usrCode.setText(usrCode.getText() + key);
				usrCode.setError(null);
			} else {
				String content = usrCode.getText().toString();
				if (content.length() > 0) {
					// Backspace on the user code also empties the whole password field. On an
					// empty code, nothing changes.
					usrCode.setText(content.substring(0, content.length() - 1));
					usrPass.setText("");
				}
			}
			// Moves both carets to the end of their text after the field contents were replaced.
			usrCode.setSelection(usrCode.length());
			usrPass.setSelection(usrPass.length());
		}
		// This is a separate check rather than an else. Focus does not change in the block above,
		// so one press edits at most one field.
		if (usrPass.hasFocus()) {
			if (isNumber) {
				usrPass.setText(usrPass.getText() + key);
				usrPass.setError(null);
			} else {
				String content = usrPass.getText().toString();
				if (content.length() > 0) {
					usrPass.setText(content.substring(0, content.length() - 1));
				}
			}
		}
		
	}
	
}
