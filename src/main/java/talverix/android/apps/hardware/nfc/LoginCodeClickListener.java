/*
 * Responds to a tap on a login-code row by starting the activity's tag flow with scheme
 * "logindeister", the row's tag string and read-only off.
 */
package talverix.android.apps.hardware.nfc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class LoginCodeClickListener implements OnItemClickListener {
	final LoginCodesFragment fragment;

	LoginCodeClickListener(LoginCodesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,	long id) {
		// The view tag holds the login_fast value stored by bindView, not the login code shown in
		// the row.
		String loginCode= (String)view.getTag();
		fragment.activity.start("logindeister",loginCode,false);
	}	
}
