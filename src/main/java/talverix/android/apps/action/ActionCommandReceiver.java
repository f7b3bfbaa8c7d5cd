/*
 * Routes notification broadcasts to the countdown activity: every broadcast first cancels
 * notification 138754598, then the "do" action calls onOk and the "cancel" action calls onCancel,
 * while any other action only cancels the notification.
 */
package talverix.android.apps.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

class ActionCommandReceiver extends BroadcastReceiver {

	final ActionCountDownActivity activity;
	
	ActionCommandReceiver(ActionCountDownActivity activity){  super();
		this.activity = activity;  
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		NotificationManagerCompat.from(context).cancel( 138754598 );

		if ("talverix.android.app.triggering.do".equals( intent.getAction() )) activity.onOk();
		else if ("talverix.android.app.triggering.cancel".equals( intent.getAction()  )) activity.onCancel();	
	}
}
