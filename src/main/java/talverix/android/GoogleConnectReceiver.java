/*
 * Receives a broadcast that carries an IntentSender and launches it from the main activity, so
 * that the sender's result returns to that activity.
 */
package talverix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

class GoogleConnectReceiver extends BroadcastReceiver {
	final mainActivity outer;

	GoogleConnectReceiver(final mainActivity outer) {
		this.outer = outer;
	}

	@Override
	public void onReceive(Context context, Intent intent) {	
		
	    IntentSender isender = intent.getExtras().getParcelable("GOOGLE_CONNECT_RESULT_ISENDER");
		
		try {
			// mainActivity's onActivityResult handles only request code 1, so results for code 100
			// reach only the base class handling.
			outer.startIntentSenderForResult(isender, 100, null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}	
		
	}
}
