/*
 * Click handler that closes the form activity with finish, with no save or confirmation step.
 */
package talverix.android.apps.modules.wms.form;

import android.view.View;

class FinishClickListener implements android.view.View.OnClickListener {

	final WMSFormActivity activity;
	
	FinishClickListener(final WMSFormActivity act) {
		this.activity = act;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
