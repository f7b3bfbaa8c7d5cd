/*
 * On a core configuration change, reloads the bootstrap caches, drops cached user authorizations
 * and reapplies component state without a loader task.
 */
package talverix.android.apps.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.log.LogUtils;

public class CoreConfigChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any failure is only logged, so onReceive always returns normally.
		try {
			AppBootstrap app = AppBootstrap.getInstance(context);
			app.log("CoreConfigChangedReceiver onReceive");
			app.reloadCaches();
			UserAuthorizations.clearCache();
			// Passes false, as refreshComponents does, while CoreExitReceiver passes true.
			AppsConfigurationLoader.applyComponentState(context, null, false);				
		} catch(Exception e) {
			LogUtils.error(this,"onReceive","An error eccured while handling core config change",e);
		}
	}

}
