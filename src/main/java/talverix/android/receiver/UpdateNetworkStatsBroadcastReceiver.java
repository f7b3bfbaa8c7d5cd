package talverix.android.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import talverix.android.mdm.NetworkUsageUpdateService;

/**
 * Target of the daily network-usage alarm and of the shutdown broadcast: runs
 * NetworkUsageUpdateService, which stores the day's traffic per app. On shutdown the device is
 * kept awake until the service has written its rows and called handleShutdown.
 */
public class UpdateNetworkStatsBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, NetworkUsageUpdateService.class);
		if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
			service.putExtra("ShutdownReceiver", true);
			startWakefulService(context, service);
		} else {
			context.startService(service);
		}
	}

	/**
	 * Releases the wake lock taken for a shutdown run.
	 */
	public static void handleShutdown(Intent intent) {
		completeWakefulIntent(intent);
	}
}
