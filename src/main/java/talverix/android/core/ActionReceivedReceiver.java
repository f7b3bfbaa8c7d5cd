package talverix.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import talverix.android.jdbc.sqlite.DatabaseContentProvider;
import talverix.android.log.LogUtils2;

/**
 * Receives the messages the trigger actions broadcast. A SYNC message syncs the tables its text
 * names ("sync:/table1,table2") through the content provider's REQUEST_SYNC, on a thread of its
 * own since it goes to the server; other codes are ignored.
 */
public class ActionReceivedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!"SYNC".equals(intent.getStringExtra("message_code")))
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle extras = new Bundle();
					extras.putStringArray("tables", Uri.parse(intent.getStringExtra("message_data")).getPathSegments().get(0).split(","));
					context.getContentResolver().call(DatabaseContentProvider.buildUri(""), "REQUEST_SYNC", null, extras);
				} catch (Exception e) {
					// Failures are only logged, since a broadcast has no way to report back to its sender.
					LogUtils2.logError(this, "onReceive", "Error while syncing the tables of [" + intent.getStringExtra("message_data") + "]", e);
				}
			}
		}).start();
	}
}
