/*
 * Turns an alarm broadcast about one task assignment into a notification. The intent's data URI
 * carries the assignment's user, type and number as query parameters, and the "cursor_data" extra
 * carries the joined assignment, customer and task row that SFADataChangedReceiver copied in. The
 * notification opens the assignment screen when tapped, and adds Navigate and Call actions only
 * when coordinates or a phone are present. Two wearable pages show the task comment and the
 * customer address. Any failure while building or posting is printed and dropped.
 */
package talverix.android.apps.modules.sfa.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.SurveyActivity;

public class AssignNotificationPublisher extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Uri assignTableUri = intent.getData();
		// The keys read below are column names from the query projection in
		// SFADataChangedReceiver.
		ContentValues values = intent.getParcelableExtra("cursor_data");
		
		String ass_desc = values.getAsString("assign_desc");
		long ass_date = values.getAsLong("assign_date");
		String cus_name = values.getAsString("customer_name");
		String ass_comment = values.getAsString("assign_coment");
		String task_name = values.getAsString("task_name");
		String cus_addr = values.getAsString("customer_direcc");
		String cus_postcode = values.getAsString("customer_codpos");
		String cus_town = values.getAsString("customer_poblac");
		Double gps_lat = values.getAsDouble("gps_lat");
		Double gps_lon = values.getAsDouble("gps_lon");
		String cus_phone = values.getAsString("customer_phone1");
		
		// Derived from the whole URI, so a repeat alarm for the same assignment replaces its
		// notification instead of adding another.
		int notificationId = assignTableUri.toString().hashCode();
		try
		{
			// A missing or non-numeric assign_type or assign_number makes parseInt throw, and the
			// catch below then skips the notification.
			Intent clickIntent = SurveyActivity.getAssignIntent
			(
				context,
				assignTableUri.getQueryParameter("assign_user"),
				Integer.parseInt(assignTableUri.getQueryParameter("assign_type")),
				Integer.parseInt(assignTableUri.getQueryParameter("assign_number"))
			);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			builder.setAutoCancel(true);
			builder.setSmallIcon(R.drawable.ic_new_assign);
			// For example, an assign_date 15 minutes ahead gives "Task starting in 15 minutes".
			builder.setContentTitle("Task starting " + DateUtils.getRelativeTimeSpanString(ass_date, System.currentTimeMillis(), 
	        			DateUtils.MINUTE_IN_MILLIS));
			builder.setContentText(ass_desc + "  " + cus_name);
			builder.setContentIntent(contentIntent);
			
			// Navigation needs both coordinates.
			if (gps_lat != null & gps_lon != null)
			{
				Intent goMapIntent = new Intent(Intent.ACTION_VIEW);
				// A geo URI with origin 0,0 and a "lat,lon" query makes the map app search those
				// coordinates.
				goMapIntent.setData(Uri.parse("geo:0,0?q=" + Uri.encode(gps_lat.toString()+","+gps_lon.toString())));
				builder.addAction(R.drawable.ic_menu_sfa_map, "Navigate", PendingIntent.getActivity(context, 0, goMapIntent, 0));
			}
			
			if (cus_phone != null)
			{
				// Stored phone values may carry a "callto:" prefix, which would break the tel:
				// URI.
				String phone = cus_phone.replace("callto:", "");
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phone));
				builder.addAction(R.drawable.ic_menu_call, "Call", PendingIntent.getActivity(context, 0, callIntent, 0));
			}
			
			NotificationManagerCompat manager = NotificationManagerCompat.from(context);
			
			NotificationCompat.BigTextStyle taskStyle = new NotificationCompat.BigTextStyle();
			taskStyle.setBigContentTitle(task_name);
			taskStyle.bigText(ass_comment);
			// These notifications are never posted on their own; they serve only as extra wearable
			// pages.
			Notification taskNotif = new NotificationCompat.Builder(context).setStyle(taskStyle).build();
			
			NotificationCompat.BigTextStyle customerStyle = new NotificationCompat.BigTextStyle();
			customerStyle.setBigContentTitle("Customer");
			customerStyle.bigText(cus_name + "  " + cus_addr + "  " + cus_postcode + "  " + cus_town);
			Notification customerNotif = new NotificationCompat.Builder(context).setStyle(customerStyle).build();
			
			// extend() copies the two pages into the main builder before it is built and posted
			// under notificationId.
			manager.notify(notificationId, new NotificationCompat.WearableExtender()
				.addPage(taskNotif)
				.addPage(customerNotif)
				.extend(builder)
				.build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
