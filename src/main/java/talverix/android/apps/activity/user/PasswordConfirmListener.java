/*
 * Dialog confirm handler for a user picked from the login image grid. If the password matches, it
 * finishes the activity with that user's code and name. Otherwise it shows a toast and leaves the
 * activity open.
 */
package talverix.android.apps.activity.user;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import talverix.android.apps.config.DICConfig;

class PasswordConfirmListener implements DialogInterface.OnClickListener{
	final UserLoginActivity.LoginImageGrid __this__;
	private final int index;
	private final EditText usrPass;

	PasswordConfirmListener(UserLoginActivity.LoginImageGrid grid, int index, EditText usrPass) {
		super();
		this.__this__ = grid;
		this.index = index;
		this.usrPass = usrPass;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// An empty stored password accepts any entry, including an empty one. The typed text is
		// trimmed before comparing, so surrounding spaces never cause a mismatch.
		if (__this__.activity.loginPasswords[index].length() == 0 || 
				__this__.activity.loginPasswords[index].equals(usrPass.getText().toString().trim())) {
			__this__.activity.finishWithResult(__this__.activity.loginCodes[index], __this__.activity.loginNames[index]);
		} else {
			Toast toast = Toast.makeText(__this__.activity.activity, DICConfig.getLabel("user_login_wrong_pass"), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}
	
}
