/*
 * Receives a broadcast carrying a user code in the EXTRA_DATA_READ extra, trims it, and hands it
 * to the activity's fast login.
 */
package talverix.android.apps.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginReceiver extends BroadcastReceiver {

	final UserLoginActivity activity;

	LoginReceiver(UserLoginActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String userCode = intent.getStringExtra("EXTRA_DATA_READ");
		// A missing extra is passed on as null rather than rejected here.
		if (userCode != null) {
			userCode = userCode.trim();
		}
		activity.startFastLogin(userCode);
	}
}
