/*
 * Receives the tracking notification buttons' intents and runs the chosen action on a background
 * HandlerThread. Start track (1) and end track (2) are held back three seconds behind an undo
 * notification. Undo (5) cancels that pending message and restores the earlier notification, while
 * new stop (3) and new POI (4) run at once. Completed actions broadcast
 * talverix.android.tracking.ACTION_DONE.
 */
package talverix.android.service.gps;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import talverix.android.mainApplication;
import talverix.android.util.DialogHelper;

import java.lang.ref.WeakReference;

public class TrackingActionsService extends Service{

	private ActionHandler actionHandler;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Actions run on this background looper, off the main thread.
		HandlerThread thread = new HandlerThread("Thread name",Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		Looper looper = thread.getLooper();
		actionHandler = new ActionHandler(looper,this);
	}
	
	@Override
	public void onDestroy() {
		// Quitting the looper ends the thread and discards any start or end still waiting out its
		// delay.
		actionHandler.getLooper().quit();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			mainApplication app = (mainApplication) getApplication();
			int action = intent.getIntExtra("action",0);
			
			GpsTrackingService gpsService = app.getCoreService().getGpsService();
			switch (action) {
				// start track / end track: delayed so the user can undo
				case 1:
				case 2:
					gpsService.showUndoNotification(action);
					// 3000 ms undo window; the message code equals the action code so that undo
					// can remove it.
					actionHandler.sendEmptyMessageDelayed(action,3000);
					break;
				// undo
				case 5:
					int undoAction = intent.getIntExtra("undo_action",0);
					// Removes a pending message with the same code; once the 3 s have passed,
					// nothing is left to remove and the action has already run.
					actionHandler.removeMessages(undoAction);
					if (undoAction == 1) {
						gpsService.showStartedNotification();
					}
					else if (undoAction == 2) {
						gpsService.showRecordingNotification();
					}
					sendBroadcast(new Intent("talverix.android.tracking.ACTION_DONE"));
					break;
				default:
					// Other codes run immediately; a missing "action" extra sends 0, which
					// handleMessage ignores.
					actionHandler.sendEmptyMessage(action);
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent, which the check above skips.
		return Service.START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static class ActionHandler extends Handler {
		/**
		 * Weak, so pending messages do not keep the service from being collected.
		 */
		private final WeakReference serviceRef;

		public ActionHandler(Looper looper,TrackingActionsService service) {
			super(looper);
			serviceRef = new WeakReference(service);
		}

		@Override
		public void handleMessage (Message msg) {
			
			mainApplication app = (mainApplication) ((TrackingActionsService)serviceRef.get()).getApplication();
			GpsTrackingService gpsService = app.getCoreService().getGpsService();
			try {
				switch (msg.what) {
					// start track
					case 1:
						gpsService.startTrack(app);
						gpsService.showRecordingNotification();
						((TrackingActionsService)serviceRef.get()).sendBroadcast(new Intent("talverix.android.tracking.ACTION_DONE"));
						break;
					// end track
					case 2:
						gpsService.endTrack(app);
						gpsService.showStartedNotification();
						((TrackingActionsService)serviceRef.get()).sendBroadcast(new Intent("talverix.android.tracking.ACTION_DONE"));
						break;
					// new stop
					case 3:
						gpsService.addMarker(app, "sto");
						((TrackingActionsService)serviceRef.get()).sendBroadcast(new Intent("talverix.android.tracking.ACTION_DONE"));
						break;
					// new point of interest
					case 4:
						gpsService.addMarker(app, "poi");
						((TrackingActionsService)serviceRef.get()).sendBroadcast(new Intent("talverix.android.tracking.ACTION_DONE"));
						break;
				}
			}
			catch (Exception e) {
				// A failing action shows a toast and sends no ACTION_DONE broadcast.
				e.printStackTrace();
				DialogHelper.showToast(app,"Failed to perform action ");
			}
		}
	}
}
