/*
 * Turns location broadcasts into geofence triggers. A fix accurate to 100 meters or better is
 * compared, together with the previously saved fix, against the geometry of each geofence
 * assignment. Crossing into or out of a fence fires its enter or exit action, while staying inside
 * or outside fires its in or out action at most once per configured interval. Each action is
 * loaded as a trigger event and started on ActionsService through sendAssignAction.
 */
package talverix.android.apps.actions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.action.ActionsService;
import talverix.android.apps.action.TriggerEvent;
import talverix.android.apps.action.TriggerEventLoader;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.geometry.Geometry;
import talverix.android.apps.util.geometry.MultiPolygon;
import talverix.android.apps.util.geometry.Polygon;
import talverix.android.apps.util.geometry.WktParser;

public class LocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {	
		Location locationNew = (Location) intent.getExtras().getParcelable("location");
		LogUtils.info(this, "onReceive", "Received broadcasted location "+locationNew);
		// Fixes with an accuracy radius over 100 meters are dropped without touching the saved
		// location.
		if(locationNew.getAccuracy() > 100) return; //Skip
		if(!Constants.existsTable(context.getContentResolver(), Constants.TABLE_TRG_GEOFENCE)) return; //Skip

		Location locationOld = DbmsProvider.getLocation(context);
		// The previous fix is read before the new one is saved, so the next broadcast compares
		// against this fix.
		DbmsProvider.saveLocation(context, locationNew);


		Cursor cursor = null;
		boolean inOldLocation, inNewLocation;

		try{
			cursor = TriggerEventLoader.queryGeofenceCursor(context);
			// Loop through the cursor and check whether the new and the old location are inside the geofence,
			// then fire the matching enter, exit, in and out actions.
			while (cursor.moveToNext()) {
				int idAssign = cursor.getInt(cursor.getColumnIndexOrThrow("id_assign"));
				String geofenceEnterAction = cursor.getString(cursor.getColumnIndexOrThrow("geofence_enter_action"));				
				String geofenceExitAction = cursor.getString(cursor.getColumnIndexOrThrow("geofence_exit_action"));
				String geofenceInAction = cursor.getString(cursor.getColumnIndexOrThrow("geofence_in_action"));
				String geofenceOutAction = cursor.getString(cursor.getColumnIndexOrThrow("geofence_out_action"));
				String geofenceCode = cursor.getString(cursor.getColumnIndexOrThrow("geofence_code"));
				int countdown = cursor.getInt(cursor.getColumnIndexOrThrow("assign_countdown"));
				String countdownMsg = cursor.getString(cursor.getColumnIndexOrThrow("assign_countdown_msg"));


				// A geofence code can span several rows of geometry, ordered by geofence_linid; a
				// location counts as inside if any of them contains it.
				Cursor c1 = context.getContentResolver().query(Constants.TABLE_TRG_GEOFENCE, new String[]{"geofence_geom"}, Constants.columnName(Constants.TABLE_TRG_GEOFENCE, "geofence_code")+ " = ? ", new String[]{geofenceCode}, "geofence_linid");

				inNewLocation = false;
				inOldLocation = false;
				while (c1.moveToNext()) {

					String geofenceGeom = c1.getString(c1.getColumnIndexOrThrow("geofence_geom"));
					Geometry geom = WktParser.parse(geofenceGeom);
					// Each flag stops being tested once a row has matched.
					if (!inNewLocation)
						inNewLocation = matchesLocation(geom, locationNew);
					if (!inOldLocation)
						inOldLocation = matchesLocation(geom, locationOld);
				}
				c1.close();
				// Exiting means inside before and outside now; inEstable and outEstable mean the
				// location stayed inside or stayed outside.
				boolean exiting = !inNewLocation && inOldLocation;
				boolean inEstable = inNewLocation && inOldLocation;
				boolean outEstable = !inNewLocation && !inOldLocation;

				// Enter fires only on the outside-to-inside transition, once per move across the
				// boundary.
				if (geofenceEnterAction!=null)
					if(inNewLocation && !inOldLocation)
						sendAssignAction(context, idAssign, countdown, countdownMsg, geofenceCode, geofenceEnterAction);

				if (geofenceExitAction!=null)
					if( exiting)
						sendAssignAction(context, idAssign, countdown, countdownMsg, geofenceCode, geofenceExitAction);

				if (geofenceInAction!=null)
					if( inEstable ){
						String prefName = "ASSIGN_IN_" + idAssign;
						// Staying inside fires at most once per cron interval: a value of 15 gives
						// 900000 ms. The last fire time comes from this assignment's ASSIGN_IN_
						// pref and is 0 when absent, so the first fire is immediate.
						int cronTime = cursor.getInt(cursor.getColumnIndexOrThrow("geofence_in_action_cron")) * 60000;// Convert to miliseconds
						long l = 0;
						String assignIn = DbmsProvider.getPref(context, prefName);
						if(assignIn != null) l = Long.parseLong(assignIn);
						if( System.currentTimeMillis() - l > cronTime ){
							sendAssignAction(context, idAssign, countdown, countdownMsg, geofenceCode, geofenceInAction);
							DbmsProvider.putPref(context, prefName, String.valueOf(System.currentTimeMillis()));
						}
					}

				if (geofenceOutAction!=null)
					if( outEstable ){
						String prefName = "ASSIGN_OUT_" + idAssign;
						// Same throttling as the in action, with the time kept under ASSIGN_OUT_
						// plus the assignment id.
						int cronTime = cursor.getInt(cursor.getColumnIndexOrThrow("geofence_out_action_cron")) * 60000;
						long l = 0;
						String assignOut = DbmsProvider.getPref(context, prefName);
						if(assignOut != null) l = Long.parseLong(assignOut);
						if( System.currentTimeMillis() - l > cronTime ){
							sendAssignAction(context, idAssign, countdown, countdownMsg, geofenceCode, geofenceOutAction);
							DbmsProvider.putPref(context, prefName, String.valueOf(System.currentTimeMillis()));
						}
					}
			}		
			cursor.close();
		}
		catch(Exception e){
			//Release the cursor if it is not null
			if (cursor!=null) cursor.close();
			// Reached after the outer cursor is closed on the error path; the remaining assignment
			// rows are not processed.
			LogUtils.error(this, "onReceive", "Error while processing location trigger", e);
		}
	}

	private void sendAssignAction(Context context, int idAssign, int countdown, String countdownMsg, String triggerCode, String actionCode) {
		LogUtils.info(this, "sendToService", "Action fired from assign "+idAssign+" from "+Constants.tableOf(Constants.TABLE_TRG_GEOFENCE));
		// The countdown, its message and the geofence code are handed to the loader along with the
		// action code.
		TriggerEvent event = TriggerEventLoader.loadActionEvent(context, idAssign, countdown, countdownMsg, triggerCode, actionCode);
		Intent intent = new Intent(context, ActionsService.class);
		intent.putExtra("tasks", event);	
		context.startService(intent);
	}

	private boolean matchesLocation(Geometry geom, Location location){
		// Only Polygon and MultiPolygon are tested; any other geometry parsed from WKT never
		// matches.
		if(geom instanceof Polygon){
			Polygon polygon = (Polygon) geom;
			return polygon.contains(location);
		}
		else if(geom instanceof MultiPolygon){
			MultiPolygon multipolygon = (MultiPolygon) geom;
			return multipolygon.contains(location);
		}
		return false;
	}
}
