/*
 * Receives a broadcast and ignores it; onReceive does nothing with the intent.
 */
package talverix.android.apps.actions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActionSMSSentReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
