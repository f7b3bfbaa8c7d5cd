/*
 * Handles a click on the add button of a calendar event view. It asks the calendar activity to
 * open a new assignment, using the date and customer that the view's last setData call stored.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.view.View;

import talverix.android.apps.modules.sfa.CalendarActivity;

class AssignClickListener implements View.OnClickListener {
	final CalendarEventView owner;
	final CalendarActivity activity;
	AssignClickListener(CalendarEventView owner, CalendarActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.openNewAssignment(owner.assignDate, false, owner.assignCustomer);
	}
}
