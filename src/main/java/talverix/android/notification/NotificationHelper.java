/*
 * Builds and posts status notifications keyed by NotificationType. The convenience methods chain
 * down to showNotification, which calls buildNotification and posts the result with the type's
 * number as its id. A new notification of the same type therefore replaces the shown one, and
 * cancelNotification removes it by type. buildNotification only configures a builder: the content
 * intent, a per-type icon and behaviour, then optional actions.
 */
package talverix.android.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.progress.NotificationProgressListener;

public class NotificationHelper {

	/**
	 * Passes the type's number, the same id showNotification posts under, along with the caller's
	 * builder.
	 */
	public static NotificationProgressListener createProgressTracker(Context context, NotificationCompat.Builder builder,NotificationType notificationType) {
		return new NotificationProgressListener(context,builder,notificationType.getValue());
	}
	
	
	
	/**
	 * Returns a configured builder without posting it; null actions add none, and groupByContact
	 * only decides where the actions go.
	 */
	public static NotificationCompat.Builder buildNotification(Context context, NotificationType notificationType, String title, String message, Intent intent, NotificationCompat.Action[] actions,boolean groupByContact)
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setContentTitle((CharSequence)title).setContentText(message);
		// Without an intent, a broadcast PendingIntent over an empty Intent is set, so the
		// notification still has a content intent but opens no activity.
		if (null == intent) {
			builder.setContentIntent(PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		} else {
			// Activity intents all use request code 0, so with FLAG_UPDATE_CURRENT a matching
			// existing PendingIntent gets this intent's extras.
			builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		
		switch (notificationType){
		case NOTIFICATION_UPLOADING:
			builder.setSmallIcon(R.drawable.ic_notification_upload).setOngoing(true);
			break;
		case NOTIFICATION_DOWNLOADING:
			builder.setSmallIcon(R.drawable.ic_notification_download).setOngoing(true);						
			break;
		case NOTIFICATION_GPS_TRACKING_STARTED:
			// Visible on the lock screen, ongoing, at maximum priority, with its time set to 0.
			builder.setSmallIcon(R.drawable.ic_stat_gps_tracking_started).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentText(message).setOngoing(true).setWhen(0L).setPriority(NotificationCompat.PRIORITY_MAX);
			break;
		case NOTIFICATION_GPS_TRACKING_STOPED:
			builder.setSmallIcon(R.drawable.ic_stat_gps_tracking_stoped).setAutoCancel(true);
			break;
		case NOTIFICATION_NETWORK_CHANGE:
			// Works whether the context is the application object itself or any other context of
			// it; setOnlyAlertOnce keeps repeated network updates under this id silent.
			mainApplication ctx=context instanceof mainApplication?(mainApplication)context:(mainApplication)context.getApplicationContext();
			int networkIcon = ctx.isOffline() ? R.drawable.ic_stat_network_offline : R.drawable.ic_stat_network_online;
			builder.setSmallIcon(networkIcon).setOnlyAlertOnce(true);
			break;
		case NOTIFICATION_SYNC_NEW_DATA:
			// DEFAULT_ALL enables default sound, vibration and lights, and the sound is then set
			// explicitly to the system default notification sound.
			builder.setSmallIcon(R.drawable.ic_sync_new_data).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
			break;
		case NOTIFICATION_OLD_VERSION:
			builder.setSmallIcon(talverix.android.apps.R.drawable.ic_old_version_warning).setAutoCancel(true);
			break;
		default:
			// NOTIFICATION_MERGE has no case above, so building it throws here.
			throw new IllegalArgumentException("No such notification id " + notificationType.getValue());
		}
		if(actions!=null){
			// Grouped actions are added to a WearableExtender instead of the builder's own action
			// list.
			if(groupByContact==true){
				NotificationCompat.WearableExtender inboxStyle = new NotificationCompat.WearableExtender();
				for (NotificationCompat.Action action : actions) {
					inboxStyle.addAction(action);
				}
				builder.extend(inboxStyle);
				
			}
			else{
				for (NotificationCompat.Action action : actions) {
					builder.addAction(action);
				}
			}
		}
		
		return builder;
	}
	
	/**
	 * Uses the fixed title "Field Suite" with no intent or actions.
	 */
	public static NotificationCompat.Builder createAppNotification(Context context,NotificationType notificationType, String message){
		return createNotification(context,notificationType,"Field Suite",message);
	}

	public static NotificationCompat.Builder createNotification(Context context,NotificationType notificationType, String title, String message){
		return createNotificationWithActions(context, notificationType, title, message, null, null);
	}
	
	public static NotificationCompat.Builder createNotificationWithActions(Context context, NotificationType notificationType, String title, String message, Intent intent, NotificationCompat.Action[] actions)
	{
		return showNotification(context, notificationType, title, message, intent, actions, false);
	}

	
	public static NotificationCompat.Builder showNotification(Context context, NotificationType notificationType, String title, String message, Intent intent, NotificationCompat.Action[] actions,boolean groupByContact)
	{
		NotificationCompat.Builder builder=buildNotification(context, notificationType, title, message, intent, actions, groupByContact);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.notify(notificationType.getValue(), builder.build());
		return builder;
	}
	
	public static void cancelNotification(Context context,NotificationType notificationType){
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		notificationManager.cancel(notificationType.getValue());
	}
	
	public static void cancelAllNotifications(Context context){
		// Cancels by every type's id, including ones never posted.
		for(NotificationType nt:NotificationType.values()){
			cancelNotification(context,nt);
		}
	}
	
	
}
