/*
 * On an exit broadcast, stops ActionsService and then reapplies component state with the flag set
 * to true, unlike the false used on refresh and on config change.
 */
package talverix.android.apps.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talverix.android.apps.action.ActionsService;

public class CoreExitReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent){
		// Stop the actionService
		{
			Intent i = new Intent(context, ActionsService.class);
			context.stopService(i);			
		}
		AppsConfigurationLoader.applyComponentState(context, null, true);				
	}
}
