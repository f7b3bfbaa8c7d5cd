/*
 * Loads assignment rows in the background and wraps them in a CalendarEventCursor, so items and
 * groups are built off the main thread. It also ties the result to the assignment table URI, so
 * changes there trigger a reload.
 */
package talverix.android.apps.modules.sfa.util;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;

public class CalendarEventLoader extends CursorLoader
{
	public CalendarEventLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) 
	{
		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}
	
	@Override
    public Cursor loadInBackground() 
	{
		CalendarEventCursor calCursor = null;
		try
		{
			Cursor c = super.loadInBackground();
			
			// The notification URI is the assignment table, not the query URI, so any change to
			// assignments refreshes this loader.
			if (getContext() != null && c != null)
	    		c.setNotificationUri(getContext().getContentResolver(), Constants.TABLE_SFA_TASK_ASSIGN);
			
			// If the query returned null, the constructor throws on getCount. The catch then logs
			// the error and the loader returns null.
			calCursor = new CalendarEventCursor(c);
		}
		catch (Exception e)
		{
			LogUtils.error(this, "loadInBackground", "Error getting calendar events", e);
		}
		
		return calCursor;
	}
}
