/*
 * Button handler that asks the hosting activity, cast to mainActivity, to start a policy load with
 * true.
 */
package talverix.android.main;

import android.view.View;

class RetryListener implements View.OnClickListener {
	final ErrorFragment fragment;
	
	RetryListener(ErrorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		fragment.getMainActivity().startPolicyLoad(true);
	}

}
