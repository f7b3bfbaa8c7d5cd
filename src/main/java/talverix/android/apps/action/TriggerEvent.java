/*
 * Carries one trigger firing through its chain of actions. A constructor turns the query rows into
 * header fields and a pending list with one action per row. advanceAction then moves the actions
 * one at a time into the finished list. recordTrigger inserts a log row for the current action,
 * and recordResult updates that row and rebuilds a summary notification. The state, including both
 * lists, can be written to and rebuilt from a Parcel, so writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package talverix.android.apps.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.actions.types.AbstractAction;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.util.SystemInfo;

import java.util.ArrayList;

public class TriggerEvent implements Parcelable {

	private String tabName;
	private String idOrigin;
	private String idAssign;
	
	private String actionCode;
	
	private String actionName;
	private int notificationId;
	private int countdownSeconds;
	private String countdownMessage;

	/**
	 * Set by advanceAction and null until its first call; once the pending list is empty, it keeps
	 * the last action.
	 */
	private AbstractAction currentAction;
	/**
	 * Raw lists of AbstractAction. Pending holds actions not yet taken, in cursor order. Finished
	 * holds every action advanceAction has taken, the current one included.
	 */
	private ArrayList  pendingActions;
	private ArrayList  finishedActions;
	
	public static int NO_VALUE = -1;
	
	public final static Parcelable.Creator CREATOR = new TriggerEventCreator();
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public TriggerEvent(String tabName, String idAssign, Cursor cursor){
		this(tabName, idAssign, cursor, true);
	}
	
	/**
	 * Precondition: the cursor has at least one row and sits before the first. The header fields
	 * come from the first row. A true countdownValuesFromAssign reads the assign_ columns, and
	 * false reads the button_ columns.
	 */
	public TriggerEvent(String tabName, String idAssign, Cursor cursor, boolean countdownValuesFromAssign ){
		
		cursor.moveToNext();
		
		this.tabName = tabName;
		
		this.idOrigin = cursor.getString(cursor.getColumnIndexOrThrow("id_origin"));
		this.idAssign = idAssign;
		
		actionCode = cursor.getString(cursor.getColumnIndexOrThrow("action_code"));
		actionName = cursor.getString(cursor.getColumnIndexOrThrow("action_name"));
		
		// Every event uses this same id, so a later notification replaces an earlier one.
		notificationId = 1001;
		
		countdownSeconds = cursor.getInt(cursor.getColumnIndexOrThrow(countdownValuesFromAssign     ? "assign_countdown" : "button_countdown"));
		countdownMessage = cursor.getString(cursor.getColumnIndexOrThrow(countdownValuesFromAssign ? "assign_countdown_msg" : "button_countdown_msg"      ));
		
		pendingActions  = new ArrayList();
		finishedActions = new ArrayList();

		// step back so the loop below also reads the first row
		cursor.moveToPrevious();
		
		while (cursor.moveToNext()){
			pendingActions.add( AbstractAction.createFromCursor(tabName, idAssign, cursor) );
		}
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; one mismatch shifts every later field.
	 */
	TriggerEvent(Parcel parcel) {

		tabName = parcel.readString();
		idOrigin = parcel.readString();
		idAssign = parcel.readString();
		
		actionCode = parcel.readString();
		actionName = parcel.readString();


		notificationId  = parcel.readInt();
		
		countdownSeconds = parcel.readInt();
		countdownMessage = parcel.readString();
		
		
		// writeParcelable also handles a null currentAction, so an event parceled before
		// advanceAction comes back with null here.
		currentAction = (AbstractAction) parcel.readParcelable(this.getClass().getClassLoader());
		
		pendingActions = new ArrayList();
		parcel.readTypedList(pendingActions, AbstractAction.CREATOR);
		
		finishedActions = new ArrayList();
		parcel.readTypedList(finishedActions, AbstractAction.CREATOR);
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(tabName);
		parcel.writeString(idOrigin);
		parcel.writeString(idAssign);
		
		parcel.writeString(actionCode);
		parcel.writeString(actionName);
	
		parcel.writeInt(notificationId);
		
		parcel.writeInt(countdownSeconds);
		parcel.writeString(countdownMessage);
		
		parcel.writeParcelable(currentAction, flags);
		
		parcel.writeTypedList(pendingActions);
		parcel.writeTypedList(finishedActions);
		
	}
	
	/**
	 * Moves the head of the pending list into currentAction and the finished list at once, so an
	 * action counts as finished before it runs. Example: pending [A, B] gives true with A current,
	 * then true with B current, then false with B still current.
	 */
	public boolean advanceAction(){
		
		boolean hasMore = false;
		
		if (pendingActions.size() > 0){
			 currentAction = (AbstractAction) pendingActions.remove(0);
			 finishedActions.add(currentAction);
			 hasMore = true;
		}
		
		return hasMore;
	}
	
	public AbstractAction getCurrentAction(){
		return currentAction;
	}
	
	public String getTabName() {
		return tabName;
	}
	
	public String getActionCode() {
		return actionCode;
	}

	public String getActionName() {
		return actionName;
	}

	public int getCountdown(){
		return countdownSeconds;
	}
	
	public String getCountdownMessage(){
		return countdownMessage;
	}

	/**
	 * Needs a current action, so advanceAction must have returned true. Inserts the log row with
	 * result_state 0 and keeps its row id on the action so recordResult, given that action, updates that same row.
	 */
	public void recordTrigger(Context context, Location location) {
		
		ContentValues values = new ContentValues();
		
		values.put("tabname_origin",	tabName );
		values.put("id_origin", 		idOrigin );
		
		values.put("user_code", 		USRConfig.getString("user_code") );
		values.put("device_uuid",	    SystemInfo.computeHostId(context).toString() );
		
		values.put("action_code", 		actionCode );

		values.put("action_type", 		currentAction.getType() );
		values.put("action_seqno", 		currentAction.getSeqno() );
		
		values.put("result_state",        0 );
		values.put("date_created", 		  System.currentTimeMillis() );

		if (location != null){
			values.put("gps_lon", 		  location.getLongitude() );
			values.put("gps_lat", 		  location.getLatitude() );
		}
		
		Uri uri = context.getContentResolver().insert( Constants.TABLE_TRG_TRIG_LOGS, values );
		
		currentAction.setLogRowId( String.valueOf(ContentUris.parseId(uri)));
		
	}

	/**
	 * Sets result_state to 1 on success, or to 2 plus the exception message when one is passed.
	 * The row is found by the log row id that recordTrigger stored on this action, so
	 * recordTrigger must have run for it first. The notification is rebuilt afterwards.
	 */
	public void recordResult(Context context, AbstractAction action, Exception exception) {
		
		ContentValues values = new ContentValues();
	
		values.put("result_state",        exception != null ? 2 : 1 );
		
		if (exception != null)
			values.put("result_error", 		  exception.getMessage() );
	
		context.getContentResolver().update( Constants.TABLE_TRG_TRIG_LOGS, values, " rowid = ? ", new String[]{ action.getLogRowId() } );
	
		showNotification(context);
	}
	
	/**
	 * Lists every enabled finished action by its description, or by its type when the description
	 * is null. Each such action with an intent also gets a button that starts that activity.
	 * Nothing is posted when no finished action is enabled.
	 */
	public void showNotification(Context context) {
		
		NotificationCompat.Builder bldNotification = new NotificationCompat.Builder( context  )

		.setSmallIcon(R.drawable.ic_stat_action_item_assign )
		.setContentTitle( actionCode )
		.setContentText( actionName != null ? actionName :  actionCode  );
		
		
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle(actionName != null ? actionName : actionCode);
		
		int actionsExecuted = 0;
		
		for (AbstractAction action  : (ArrayList<AbstractAction>) finishedActions) {
			
			if (action.isEnabled()){
				
				inboxStyle.addLine( action.getDescription() != null ? action.getDescription() : action.getType() );
				
				if (action.getIntent() != null){
					
					PendingIntent pendingIntent =
							PendingIntent.getActivity(context, 0, action.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
				
							bldNotification.addAction( action.getIconResId() , action.getResultText() ,
						pendingIntent);
				}
				actionsExecuted ++;
			}
		}
		
		if (actionsExecuted > 0){
			
			int defaults = 0;
			// Vibration and sound follow the current action. A value of 0 turns each one off and
			// NO_VALUE uses the system default. Any other sort order vibrates with no delay for
			// that many milliseconds, e.g. 300 gives {0, 300}. Any other retry count plays the
			// alarm ringtone.
			int sortOrder = currentAction.getSortOrder();
			
			if (sortOrder != 0){
				
				if ( sortOrder  == NO_VALUE  )
					defaults |= Notification.DEFAULT_VIBRATE;
				else
					bldNotification.setVibrate(new long[]{0  , sortOrder });
				
			}
			
			int retryCount = currentAction.getRetryCount();
			
			if (retryCount != 0){
				if ( retryCount  == NO_VALUE  )
					defaults |= Notification.DEFAULT_SOUND;
				else
					bldNotification.setSound(
							RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM  ));
				
			}
			
			// Lights are always on, combined with whichever defaults were chosen above.
			bldNotification.setDefaults(defaults | Notification.DEFAULT_LIGHTS );
			
			bldNotification.setStyle(inboxStyle);
			
			bldNotification.setSmallIcon( R.drawable.ic_stat_action_item_assign );
		
			NotificationManager notify_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			notify_manager.notify(notificationId, bldNotification.build());
		}
	}
}
