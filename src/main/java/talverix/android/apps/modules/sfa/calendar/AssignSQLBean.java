/*
 * Lets the base bean finish its commit first, then asks the calendar activity to redraw its
 * current view; the event item passed in is only kept in a field and is not read here.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.net.Uri;

import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

// refreshes the calendar after an assign has been committed
class AssignSQLBean extends SQLBean {
	final CalendarEventItem item;
	final CalendarActivity activity;
	
	AssignSQLBean(CalendarEventItem item, Uri uri, String where, CalendarActivity activity) throws SQLException {
		super(uri, where);
		
		this.item = item;
		this.activity = activity;
	}
	
	@Override
	public void afterCommit() throws SQLException {
		super.afterCommit();
		activity.refreshCurrentView();
	}
};
