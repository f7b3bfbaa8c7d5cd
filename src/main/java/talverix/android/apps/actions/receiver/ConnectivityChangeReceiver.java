/*
 * Reacts to connectivity broadcasts by firing wifi and network triggers through ActionsService.
 * Wifi changes are found by comparing the current SSID with the one saved in DbmsProvider, and
 * their event is sent at once. Internet changes are found by comparing the connected state with
 * the saved one, and each network assignment row gets an alarm that starts the service after its
 * configured delay. The saved SSID and state are what the next broadcast compares against.
 */
package talverix.android.apps.actions.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;
import talverix.android.apps.log.LogUtils;
import talverix.android.font.NetworkUtils;
import talverix.android.font.StringUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TriggerEvent event = null;
		// Read before any update, so the comparison below uses the state saved by the previous
		// broadcast.
		boolean previouslyConnected = DbmsProvider.getNetworkState(context);

		try{
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

				//Check wifi 
				String prevWifi = cleanSsid(DbmsProvider.getWifiSsid(context));
				// The SSID is tracked only while wifi assignments exist. A switch between two
				// different SSIDs matches neither branch below, so it sends no event and keeps the
				// stored SSID.
				if(Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_WIFI)){
					String newWifi = cleanSsid(NetworkUtils.getWifiSsid(context));
					if (prevWifi==null){
						if (newWifi!=null){
							DbmsProvider.saveWifiSsid(context, newWifi);
							LogUtils.debug(this, "onReceive", "Connected to new ssid ["+newWifi+"]");
							event = TriggerEventLoader.loadWifiEvent(context, true, newWifi);
						}
					}
					else{
						if (newWifi==null){
							DbmsProvider.saveWifiSsid(context, null);
							LogUtils.debug(this, "onReceive", " disconnected from  ssid ["+prevWifi+"]");
							event = TriggerEventLoader.loadWifiEvent(context, false, prevWifi);
						}
						else if (prevWifi.equals(newWifi)){
							//Nothing to do
						}
					}
					if (event!=null){
						Intent intentTask = new Intent(context, ActionsService.class);
						intentTask.putExtra("tasks", event);
						context.startService(intentTask);
					}
				}

				//Check network
				boolean hasInternet = NetworkUtils.isConnected(context);

				// Example: with saved false and a connection now present, the check passes; while
				// still connecting and not connected, it waits for a later broadcast.
				if ((!NetworkUtils.isConnecting(context) || hasInternet) && hasInternet != previouslyConnected) {
					if (Constants.existsTableNotEmpty(context.getContentResolver(), Constants.TABLE_TRG_ASSIGN_NETWORK)){
						Cursor cursor = TriggerEventLoader.queryNetworkCursor(context);						
						// remember connection state
						DbmsProvider.saveNetworkState(context, hasInternet);		
						AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
						while (cursor.moveToNext()) {
							String networkConnectAction =  cursor.getString(cursor.getColumnIndexOrThrow("network_connect_action"));
							String networkLostAction =  cursor.getString(cursor.getColumnIndexOrThrow("network_lost_action"));
							int idAssign = cursor.getInt(cursor.getColumnIndexOrThrow("id_assign"));
							int timeMinutes = 0;
							Intent intentAction = new Intent(context, ActionsService.class);
							PendingIntent pendingIntent =null;
							if ((hasInternet && networkLostAction!=null) || (!hasInternet && networkConnectAction!=null )){
								// Pending intents match on component and request code, not extras,
								// so this cancels the alarm for the opposite transition that was
								// set earlier under the same assignment id.
								pendingIntent = PendingIntent.getService(context, idAssign, intentAction, PendingIntent.FLAG_CANCEL_CURRENT);
								am.cancel(pendingIntent);
							}
							// Minutes become milliseconds: a 5-minute delay gives 300000.
							if (hasInternet)
								timeMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("network_connect_time")) * 60 * 1000;
							else
								timeMinutes =cursor.getInt(cursor.getColumnIndexOrThrow("network_lost_time")) * 60 * 1000;
							
							// Load the actions and schedule them for the service.
							event = TriggerEventLoader.loadNetworkEvent(context, idAssign, hasInternet);
							intentAction.putExtra("tasks", event);
							pendingIntent = PendingIntent.getService(context, idAssign, intentAction, PendingIntent.FLAG_CANCEL_CURRENT);
							// The delay counts on the boot clock and wakes the device when it
							// expires; FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
							// the new event extras are used.
							am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,  ( timeMinutes + SystemClock.elapsedRealtime() ), pendingIntent) ;
						}
						cursor.close();
					}
				}
			}
		}
		catch(Exception e){
			LogUtils.error(this, "onReceive", "Error while processing connectivity event", e);
		}
	}
	
	private String cleanSsid(String ssid){
		// Strips one leading and one trailing double quote, so a quoted Office becomes Office,
		// then turns a blank result into null.
		return ssid==null ? null:  StringUtils.nullIfBlank(ssid.replaceAll("^\"|\"$", "") );
	}
}
