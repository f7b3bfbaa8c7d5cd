/*
 * Click handler that moves input focus to the password field, so the keypad listener's focus
 * checks send the next key presses there.
 */
package talverix.android.apps.activity.user;

import android.view.View;
import android.widget.EditText;

class PasswordFocusListener implements View.OnClickListener{
	final UserLoginActivity.ClassicLoginLayout __this__;
	final UserLoginActivity activity;
	final EditText usrPass;
	
	PasswordFocusListener(UserLoginActivity.ClassicLoginLayout layout, UserLoginActivity activity, EditText usrPass) {
		super();
		this.__this__ = layout;
		this.activity = activity;
		this.usrPass = usrPass;
	}

	@Override
	public void onClick(View view) {
		usrPass.requestFocus();
	}
	
}
