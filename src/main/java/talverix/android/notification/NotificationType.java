/*
 * Fixed numbers per notification kind, used by NotificationHelper as notification ids; two types
 * sharing a number would replace or cancel each other's notifications.
 */
package talverix.android.notification;

public enum NotificationType {
	NOTIFICATION_UPLOADING(1),
	NOTIFICATION_DOWNLOADING(2),
	NOTIFICATION_MERGE(3),
	NOTIFICATION_GPS_TRACKING_STARTED(4),
	NOTIFICATION_GPS_TRACKING_STOPED(5),
	NOTIFICATION_NETWORK_CHANGE(6),
	NOTIFICATION_SYNC_NEW_DATA(7),
	NOTIFICATION_OLD_VERSION(8);
	
	private final int value;
	private NotificationType(int value){
		this.value=value;
	}
	
	public int getValue(){
		return value;
	}
}
