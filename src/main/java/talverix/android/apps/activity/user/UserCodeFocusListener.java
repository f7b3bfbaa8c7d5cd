/*
 * Click handler that moves input focus to the user code field, so the keypad listener's focus
 * checks send the next key presses there.
 */
package talverix.android.apps.activity.user;

import android.view.View;
import android.widget.EditText;

class UserCodeFocusListener implements View.OnClickListener{
	final UserLoginActivity.ClassicLoginLayout __this__;
	final UserLoginActivity activity;
	final EditText usrCode;

	UserCodeFocusListener(UserLoginActivity.ClassicLoginLayout layout, UserLoginActivity activity, EditText usrCode) {
		super();
		this.__this__ = layout;
		this.activity = activity;
		this.usrCode = usrCode;
	}

	@Override
	public void onClick(View view) {
		usrCode.requestFocus();
	}
	
}
