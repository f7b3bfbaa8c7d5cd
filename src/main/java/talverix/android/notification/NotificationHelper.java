package talverix.android.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.am;
import android.support.v4.app.aw;

import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.progress.NotificationProgressListener;

public class NotificationHelper {

	public static NotificationProgressListener createProgressTracker(Context context, am.d builder,NotificationType notificationType) {
		return new NotificationProgressListener(context,builder,notificationType.getValue());
	}
	
	
	
	public static am.d buildNotification(Context context, NotificationType notificationType, String title, String message, Intent intent, am.a[] actions,boolean groupByContact)
	{
		am.d builder = new am.d(context);
		
		builder.a((CharSequence)title).b(message);
		if (null == intent) {
			builder.a(PendingIntent.getBroadcast(context, 0, new Intent(), 0));
		} else {
			builder.a(PendingIntent.getActivity(context, 0, intent, 134217728));
		}
		
		switch (notificationType){
		case NOTIFICATION_UPLOADING:
			builder.a(R.drawable.ic_notification_upload).a(true);
			break;
		case NOTIFICATION_DOWNLOADING:
			builder.a(R.drawable.ic_notification_download).a(true);						
			break;
		case NOTIFICATION_GPS_TRACKING_STARTED:
			builder.a(R.drawable.ic_stat_gps_tracking_started).d(1).b(message).a(true).a(0L).c(2);
			break;
		case NOTIFICATION_GPS_TRACKING_STOPED:
			builder.a(R.drawable.ic_stat_gps_tracking_stoped).c(true);
			break;
		case NOTIFICATION_NETWORK_CHANGE:
			mainApplication ctx=context instanceof mainApplication?(mainApplication)context:(mainApplication)context.getApplicationContext();
			int networkIcon = ctx.isOffline() ? R.drawable.ic_stat_network_offline : R.drawable.ic_stat_network_online;
			builder.a(networkIcon).b(true);
			break;
		case NOTIFICATION_SYNC_NEW_DATA:
			builder.a(R.drawable.ic_sync_new_data).c(true).b(-1).a(Settings.System.DEFAULT_NOTIFICATION_URI);
			break;
		case NOTIFICATION_OLD_VERSION:
			builder.a(talverix.android.apps.R.drawable.ic_old_version_warning).c(true);
			break;
		default:
			throw new IllegalArgumentException("No such notification id " + notificationType.getValue());
		}
		if(actions!=null){
			if(groupByContact==true){
				am.q inboxStyle = new am.q();
				for (am.a action : actions) {
					inboxStyle.a(action);
				}
				builder.a(inboxStyle);
				
			}
			else{
				for (am.a action : actions) {
					builder.a(action);
				}
			}
		}
		
		return builder;
	}
	
	public static am.d createAppNotification(Context context,NotificationType notificationType, String message){
		return createNotification(context,notificationType,"Field Suite",message);
	}

	public static am.d createNotification(Context context,NotificationType notificationType, String title, String message){
		return createNotificationWithActions(context, notificationType, title, message, null, null);
	}
	
	public static am.d createNotificationWithActions(Context context, NotificationType notificationType, String title, String message, Intent intent, am.a[] actions)
	{
		return showNotification(context, notificationType, title, message, intent, actions, false);
	}

	
	public static am.d showNotification(Context context, NotificationType notificationType, String title, String message, Intent intent, am.a[] actions,boolean groupByContact)
	{
		am.d builder=buildNotification(context, notificationType, title, message, intent, actions, groupByContact);
		aw notificationManager = aw.a(context);
		notificationManager.a(notificationType.getValue(), builder.b());
		return builder;
	}
	
	public static void cancelNotification(Context context,NotificationType notificationType){
		aw notificationManager = aw.a(context);
		notificationManager.a(notificationType.getValue());
	}
	
	public static void cancelAllNotifications(Context context){
		for(NotificationType nt:NotificationType.values()){
			cancelNotification(context,nt);
		}
	}
	
	
}
