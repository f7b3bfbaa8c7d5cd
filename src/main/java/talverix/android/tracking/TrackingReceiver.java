/*
 * Handles the service's done broadcast. Clearing pendingIntent before calling refresh hides the
 * undo bar and restores the buttons for the current track id. The message is emptied through a
 * post on its view.
 */
package talverix.android.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcast when GPS has ended processing
class TrackingReceiver extends BroadcastReceiver {

	final ActionsFragment tracking;

	TrackingReceiver(ActionsFragment tracking) {
		this.tracking=tracking;
	}

	@Override
	public void onReceive(Context context,Intent intent) {
		System.err.println(" onReceive "+intent.getData());

		tracking.pendingIntent=null;
		tracking.undoMessage.post(new ClearMessageRunnable(this));

		tracking.refresh();
	}
}
