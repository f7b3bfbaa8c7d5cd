/*
 * Dialog button handler for the login image grid; a click only closes the dialog it is attached
 * to.
 */
package talverix.android.apps.activity.user;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
	
	final UserLoginActivity.LoginImageGrid __this__;

	DismissDialogListener(UserLoginActivity.LoginImageGrid grid) {
		super();
		this.__this__ = grid;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
