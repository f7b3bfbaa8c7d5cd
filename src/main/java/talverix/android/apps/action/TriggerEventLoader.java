/*
 * Builds TriggerEvents from the content provider, one method per kind of trigger. Most load
 * methods join an assignment table to the action table on its action column and keep only rows
 * whose calendar is active now. Rows are ordered by action_seqno so the actions run in sequence.
 * Each method hands the cursor to TriggerEvent and returns null when no row matches. The
 * projections supply id_origin and the countdown columns that TriggerEvent reads by name. The two
 * query methods instead return open cursors for the caller to read and close.
 */
package talverix.android.apps.action;

import static talverix.android.apps.Constants.columnName;
import static talverix.android.apps.Constants.innerJoin;
import static talverix.android.apps.Constants.tableOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import talverix.android.apps.Constants;

public class  TriggerEventLoader {
	
	
	/**
	 * Matches NFC assignments whose tag_code equals the scanned code and whose calendar is active;
	 * the tag code also becomes the event's assign id. The selection args bind in order: the tag
	 * first, then the current time for calendarCondition's placeholder.
	 */
	public static TriggerEvent loadNfcEvent(Context context, String tag_code){
		
		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				innerJoinUri( Constants.TABLE_SYS_ASSIGN_NFC , "action_code" ),
				
				new String[]{
						columnName( Constants.TABLE_SYS_ASSIGN_NFC, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_SYS_ASSIGN_NFC, "assign_countdown"                   ),
						columnName( Constants.TABLE_SYS_ASSIGN_NFC, "assign_countdown_msg"               ),
						columnName( Constants.TABLE_TRG_ACTION,     "*"                                  )
				},
				
				  columnName( Constants.TABLE_SYS_ASSIGN_NFC, "tag_code"      ) + " = ? AND  \t\t\t\t\n"
				+ calendarCondition( Constants.TABLE_SYS_ASSIGN_NFC, "calendar_code"	  ),
				
				new String[]{ tag_code, String.valueOf(System.currentTimeMillis()  )},
	                      
				"action_seqno");
		
		// The cursor is closed right after this, so TriggerEvent must read everything it needs in
		// its constructor; zero rows leave the result null.
		if (cursor.getCount()  > 0)
			event = new TriggerEvent( tableOf(Constants.TABLE_SYS_ASSIGN_NFC), tag_code, cursor);
		
		cursor.close();
		return event;
	}

	/**
	 * isConnect picks which action column of the wifi assignment joins to the action table, so
	 * connecting and disconnecting on the same SSID can run different actions.
	 */
	public static TriggerEvent loadWifiEvent(Context context, boolean isConnect, String wifiSsid) {
		
		String columnOrigin = ( isConnect ? "wifi_connect_action" : "wifi_disconnect_action"  );
		
		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				innerJoinUri(Constants.TABLE_TRG_ASSIGN_WIFI, columnOrigin ),
				
				new String[]{
						columnName( Constants.TABLE_TRG_ASSIGN_WIFI, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_TRG_ASSIGN_WIFI, "assign_countdown"                  ),
						columnName( Constants.TABLE_TRG_ASSIGN_WIFI, "assign_countdown_msg"              ),
						columnName( Constants.TABLE_TRG_ACTION,      "*"                                 )
				},
				
				 columnName(Constants.TABLE_TRG_ASSIGN_WIFI, "wifi_essid"   ) + " = ? AND " +
				 " " + calendarCondition(Constants.TABLE_TRG_ASSIGN_WIFI, "calendar_code") ,
		
				new String[]{	wifiSsid  , String.valueOf(System.currentTimeMillis()  ) },
					
				"action_seqno");
		

	            if (cursor.getCount() > 0) {
	            	
	            	event = new TriggerEvent(
	            			tableOf(Constants.TABLE_TRG_ASSIGN_WIFI), wifiSsid, cursor
	            	);
	            }
	            
		cursor.close();
		return event;
	}

	/**
	 * number 1, 2 or 3 picks the action column to join on, and other values leave the column name
	 * empty. Only the calendar filters the rows, and the number as text becomes the assign id.
	 */
	public static TriggerEvent loadJackEvent(Context context, int number) {
		
		TriggerEvent event = null;
		
		String columnOrigin = "";
		
		switch (number) {
			case 1:	columnOrigin = "action1_code";	break;
			case 2:	columnOrigin = "action2_code";	break;
			case 3: columnOrigin = "action3_code";	break;
		}
		
		Cursor cursor = context.getContentResolver().query(
				
				innerJoinUri(Constants.TABLE_TRG_ASSIGN_JACK, columnOrigin ),
				
				new String[]{
						columnName( Constants.TABLE_TRG_ASSIGN_JACK, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_TRG_ASSIGN_JACK, "assign_countdown"                  ),
						columnName( Constants.TABLE_TRG_ASSIGN_JACK, "assign_countdown_msg"              ),
						columnName( Constants.TABLE_TRG_ACTION,      "*"                                 )
				},
				calendarCondition(Constants.TABLE_TRG_ASSIGN_JACK, "calendar_code") ,
		
				new String[]{
		    	  String.valueOf(System.currentTimeMillis())
				},
		                      
				"action_seqno");
        
	            if (cursor.getCount() > 0)  event = new TriggerEvent(tableOf(Constants.TABLE_TRG_ASSIGN_JACK), String.valueOf(number), cursor);
	            
		cursor.close();
		return event;
	}
	
	/**
	 * Returns an open cursor that the caller must close; ORDER BY 1,2 sorts by the first two
	 * result columns.
	 */
	public static Cursor queryGeofenceCursor(Context context) {
			
		return context.getContentResolver().query(

				  Constants.TABLE_TRG_ASSIGN_GEOFENCES,
				
				new String[]{
			    	columnName(Constants.TABLE_TRG_ASSIGN_GEOFENCES, "*"  )
				},
				
				calendarCondition(Constants.TABLE_TRG_ASSIGN_GEOFENCES, "calendar_code"  ),

				new String[]{ 
					String.valueOf( System.currentTimeMillis()  ) 
				},
				

		        "1,2"
				);
	}

	/**
	 * Queries the action table alone and supplies the assign columns TriggerEvent expects as
	 * projected literals: originId and countdown as numbers, and the message in double quotes with
	 * inner quotes doubled, e.g. say "go" becomes "say ""go""". A null message becomes the text
	 * null through String.valueOf. No calendar condition applies here, and the event is labeled
	 * with the geofence table.
	 */
	public static TriggerEvent loadActionEvent(Context context, int originId , int countdown , String countdownMessage, String id, String code) {
		
		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				  Constants.TABLE_TRG_ACTION,
				
				new String[]{
			    	originId + " \tid_origin"      ,  
			    	countdown + " \tassign_countdown"      ,  
			    	"\"" + String.valueOf(countdownMessage).replace("\"", "\"\"") + "\""  + " \tassign_countdown_msg"      ,  
			    	columnName(Constants.TABLE_TRG_ACTION, "*"  )
				},

				columnName(Constants.TABLE_TRG_ACTION, "action_code"  ) + " =  ? ",
	
				new String[]{
			    	code
				},
	                      
				"action_seqno"
				);
		
		if (cursor.getCount()  > 0)
			event = new TriggerEvent( tableOf(Constants.TABLE_TRG_ASSIGN_GEOFENCES), id, cursor);
		
		cursor.close();
		return event;
	}

	/**
	 * idAssign is not part of the query: every accelerometer assignment with an active calendar
	 * contributes rows, and idAssign only labels the event.
	 */
	public static TriggerEvent loadAccelEvent(Context context,  String idAssign) {
		
		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				innerJoinUri(Constants.TABLE_TRG_ASSIGN_ACCEL, "action_code" ),
				
				new String[]{
						columnName( Constants.TABLE_TRG_ASSIGN_ACCEL, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_TRG_ASSIGN_ACCEL, "assign_countdown"                  ),
						columnName( Constants.TABLE_TRG_ASSIGN_ACCEL, "assign_countdown_msg"              ),
						columnName( Constants.TABLE_TRG_ACTION,       "*"                                 )
				},
				
				calendarCondition(Constants.TABLE_TRG_ASSIGN_ACCEL, "calendar_code") ,
		
				new String[]{   String.valueOf(System.currentTimeMillis()  ) },
					
				"action_seqno");
		

	            if (cursor.getCount() > 0) 	event = new TriggerEvent( tableOf(Constants.TABLE_TRG_ASSIGN_ACCEL), idAssign, cursor);
	            
		cursor.close();
		return event;
	}
	
	/**
	 * The args bind as lower, upper, then the time, so a row matches when upper <= battery_percent
	 * < lower. For example, lower 30 and upper 20 match percents 20 through 29. The event's assign
	 * id is upper as text.
	 */
	public static TriggerEvent loadBatteryEvent(Context context,  int lower, int upper) {
		
		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				innerJoinUri(Constants.TABLE_TRG_ASSIGN_BATTERY, "action_code" ),
				
				new String[]{
						columnName( Constants.TABLE_TRG_ASSIGN_BATTERY, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_TRG_ASSIGN_BATTERY, "assign_countdown"                  ),
						columnName( Constants.TABLE_TRG_ASSIGN_BATTERY, "assign_countdown_msg"              ),
						columnName( Constants.TABLE_TRG_ACTION,         "*"                                 )
				},
				
				"( ? > " + columnName(Constants.TABLE_TRG_ASSIGN_BATTERY, "battery_percent") + " "
				+ "AND "
				+ " ?  <= " + columnName(Constants.TABLE_TRG_ASSIGN_BATTERY, "battery_percent")+ ") AND"
				
				+" \n " + calendarCondition(Constants.TABLE_TRG_ASSIGN_BATTERY, "calendar_code") ,
		
				new String[]{   String.valueOf(lower), String.valueOf(upper), String.valueOf(System.currentTimeMillis()  ) },
					
				"action_seqno");
		

			if (cursor.getCount() > 0)  event = new TriggerEvent(tableOf(Constants.TABLE_TRG_ASSIGN_BATTERY), String.valueOf(upper), cursor);
	            
		cursor.close();
		return event;
	}

	/**
	 * Filters on id_assign and joins through the connect or the lost action column. The event's
	 * assign id is the text true or false taken from isConnect.
	 */
	public static TriggerEvent loadNetworkEvent(Context context, int id_assign, boolean isConnect) {

		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				 innerJoinUri(Constants.TABLE_TRG_ASSIGN_NETWORK, isConnect ? "network_connect_action"
						                                                         : "network_lost_action"   ),	
				new String[]{
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "id_assign",             "id_origin"),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "assign_countdown"                  ),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "assign_countdown_msg"              ),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "network_connect_action"            ),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "network_connect_time"              ),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "network_lost_action"               ),
						columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "network_lost_time"                 ),
						columnName( Constants.TABLE_TRG_ACTION,              "*"                            )
				},
				
				columnName( Constants.TABLE_TRG_ASSIGN_NETWORK, "id_assign" ) + " = ? AND " + calendarCondition(Constants.TABLE_TRG_ASSIGN_NETWORK, "calendar_code"),
		
				new String[]{   String.valueOf(id_assign), String.valueOf(System.currentTimeMillis()  ) },
					
				"action_seqno");
		
            
            if (cursor.getCount() > 0)  event = new TriggerEvent(tableOf(Constants.TABLE_TRG_ASSIGN_NETWORK), String.valueOf(isConnect), cursor);
            
		cursor.close();
		return event;
	}
	

	/**
	 * Builds the join URI by hand on action_code in both tables, with no calendar condition. The
	 * projection supplies the button_countdown columns, which matches the false flag passed to
	 * TriggerEvent.
	 */
	public static TriggerEvent loadWidgetEvent(Context context, String action_code, int button_number) {

		TriggerEvent event = null;
		
		Cursor cursor = context.getContentResolver().query(
				
				Uri.parse(
						  Constants.TABLE_SYS_WIDGET_BUTTONS + " " 
						+ innerJoin(							 
							  Constants.TABLE_SYS_WIDGET_BUTTONS, "action_code",
							  Constants.TABLE_TRG_ACTION,         "action_code" )
				),
				
				new String[]{
						columnName( Constants.TABLE_SYS_WIDGET_BUTTONS, "button_seqno",      "id_origin" ),
						columnName( Constants.TABLE_SYS_WIDGET_BUTTONS, "button_countdown"               ),
						columnName( Constants.TABLE_SYS_WIDGET_BUTTONS, "button_countdown_msg"           ),
						columnName( Constants.TABLE_TRG_ACTION,         "*"                              )
				},
				
				columnName( Constants.TABLE_SYS_WIDGET_BUTTONS, "button_seqno"     )  + " = ? AND "
				+ columnName( Constants.TABLE_SYS_WIDGET_BUTTONS, "action_code" )+ " = ?" ,
	
				new String[]{   String.valueOf(button_number), action_code        },		
				
				columnName( Constants.TABLE_TRG_ACTION, "action_seqno" ) );
		
            
            if (cursor.getCount() > 0)  event = new TriggerEvent(tableOf(Constants.TABLE_SYS_WIDGET_BUTTONS), String.valueOf(button_number), cursor, false);
            
		cursor.close();
		return event;
	}

	/**
	 * Lists network assignments whose calendar is active, using unqualified columns with no join
	 * and no ordering; the caller must close the cursor.
	 */
	public static Cursor queryNetworkCursor(Context context) {
			
		return context.getContentResolver().query(
				
				Constants.TABLE_TRG_ASSIGN_NETWORK,
				
				new String[]{ 
					 "id_assign"                  ,
				     "assign_countdown"           ,
				     "assign_countdown_msg"       ,
				     "network_connect_action"     ,
				     "network_lost_action"        ,
				     "network_connect_time"       ,
				     "network_lost_time"          
				},
				
				calendarCondition(Constants.TABLE_TRG_ASSIGN_NETWORK, "calendar_code"  ),
	
				new String[]{ 
					String.valueOf( System.currentTimeMillis()  ) 
				},
	                      
				 null
				);
	}

	// condition: the current time (bound as "?") lies within the referenced calendar's date range
	public static String calendarCondition(Uri uri, String column){
		
		  // The subquery is tied to the outer row through calendar_code, so rows with no matching
		  // calendar are dropped. Its single placeholder must be bound to the current time in
		  // milliseconds, after any earlier placeholders, and BETWEEN includes both ends.
		  return " EXISTS( "

				+     "    SELECT * "
			    + "      FROM " + Constants.tableOf(Constants.TABLE_TRG_CALENDAR)
			    + "    WHERE " + columnName(Constants.TABLE_TRG_CALENDAR, "calendar_code"  )         + " = " + columnName(uri, column  )
			    + "      AND  ? BETWEEN " + columnName(Constants.TABLE_TRG_CALENDAR, "calendar_fecini"       ) + " AND " + columnName(Constants.TABLE_TRG_CALENDAR, "calendar_fecfin")
			    + " )";
	}
	
	/**
	 * Appends the join clause to the table's URI text and parses it again, joining
	 * sourceTable.anotherJoinColumn to the action table's action_code, so the provider receives
	 * the table and the join in one URI.
	 */
	private static Uri innerJoinUri(Uri sourceTable, String anotherJoinColumn){
		return Uri.parse(  sourceTable.toString()  +  " " + innerJoin(sourceTable, anotherJoinColumn, Constants.TABLE_TRG_ACTION,"action_code"));
	}

}
