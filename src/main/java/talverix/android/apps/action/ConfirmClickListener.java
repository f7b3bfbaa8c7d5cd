/*
 * Forwards any click on its view to the countdown activity's onOk.
 */
package talverix.android.apps.action;

import android.view.View;

class ConfirmClickListener implements  View.OnClickListener{
	
	final ActionCountDownActivity activity;
	
	ConfirmClickListener(ActionCountDownActivity activity){  this.activity = activity;  }
	
	@Override
	public void onClick(View v) { activity.onOk();  }
}
