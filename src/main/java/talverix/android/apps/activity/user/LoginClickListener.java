/*
 * Login button handler that checks the typed code and password against the activity's loginCodes
 * and loginPasswords arrays. On a match it finishes the activity with that code and the loginNames
 * entry at the same index.
 */
package talverix.android.apps.activity.user;

import android.view.View;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;

class LoginClickListener implements View.OnClickListener{
	final UserLoginActivity.ClassicLoginLayout __this__;
	final EditText usrCode;
	final EditText usrPass;

	LoginClickListener(UserLoginActivity.ClassicLoginLayout layout, EditText usrCode, EditText usrPass) {
		super();
		this.__this__ = layout;
		this.usrCode = usrCode;
		this.usrPass = usrPass;
	}

	@Override
	public void onClick(View view) {
		String user = usrCode.getText().toString().trim();
		String pswd = usrPass.getText().toString().trim();
		if (user.length() != 0) {
			// The three arrays are matched by index, so they must stay aligned. If a code repeats,
			// the first entry with a matching password wins.
			for (int i = 0; i < __this__.activity.loginCodes.length; i++) {
				if (__this__.activity.loginCodes[i].equals(user) && __this__.activity.loginPasswords[i].equals(pswd)) {
					__this__.activity.finishWithResult(user, __this__.activity.loginNames[i]);
					return;
				}
			}
			// No entry matched, and the error goes on the password field whether the code or the
			// password was wrong.
			usrPass.setError(DICConfig.getLabel("user_login_wrong_user_or_pass"));
		} else {
			usrCode.setError(DICConfig.getLabel("user_login_enter_user_code"));
			usrCode.requestFocus();
		}
	}
	
}
