/*
 * Forwards any click on its view to the countdown activity's onCancel.
 */
package talverix.android.apps.action;

import android.view.View;

class CancelClickListener implements  View.OnClickListener{
	
	final ActionCountDownActivity activity;
	
	CancelClickListener(ActionCountDownActivity activity){  this.activity = activity;  }
	
	@Override
	public void onClick(View v) { activity.onCancel();  }
}
