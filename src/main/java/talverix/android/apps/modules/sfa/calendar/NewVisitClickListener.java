/*
 * Handles the new-visit dialog button by opening a new assignment on the tapped day with true as
 * the second argument, where the new-event button passes false.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.DialogInterface;

class NewVisitClickListener implements DialogInterface.OnClickListener{
	final DayClickListener parent;

    NewVisitClickListener(
            DayClickListener parent) {
        this.parent = parent;
    }

    @Override
		public void onClick(DialogInterface dialog, int buttonIndex) {
			parent.activity.openNewAssignment(parent.day.date, true);
		}
}
