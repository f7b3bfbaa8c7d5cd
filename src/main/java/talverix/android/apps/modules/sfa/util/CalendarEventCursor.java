/*
 * Wraps an assignment cursor and reads all of its rows once, at construction. Each row becomes a
 * CalendarEventItem, and the items are folded into EventGroups. The wrapped cursor is left past
 * its last row.
 */
package talverix.android.apps.modules.sfa.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.EventGroup;

import java.sql.SQLException;
import java.util.ArrayList;

public class CalendarEventCursor extends CursorWrapper 
{
	ArrayList<EventGroup> groups = new ArrayList<EventGroup>();
	ArrayList<CalendarEventItem> items = new ArrayList<CalendarEventItem>();
	
	public CalendarEventCursor(Cursor c) throws SQLException 
	{
		super(c);
		
		int count = c.getCount();
		items = new ArrayList<CalendarEventItem>(count);
		groups = new ArrayList<EventGroup>(count);
		// Reading starts from the cursor's current position, so a cursor that has already been
		// moved loses the rows before that point.
		while(c.moveToNext())
		{
			CalendarEventItem item = new CalendarEventItem(c);
			items.add(item);
			
			EventGroup group = new EventGroup(item);
			int index;
			// Matching relies on EventGroup.equals. On a match the new group is dropped and the
			// item joins the existing group; otherwise the new group already holds the item.
			if ((index = groups.indexOf(group)) != -1)
				groups.get(index).addItem(item);
			else
				groups.add(group);
		}
	}

	public ArrayList<CalendarEventItem> getItems() {
		return items;
	}

	public ArrayList<EventGroup> getGroups() {
		return groups;
	}
}
