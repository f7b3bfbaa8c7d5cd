/*
 * Handles the new-event dialog button by asking the activity to open a new assignment on the
 * tapped day, passing false as the second argument.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.DialogInterface;

class NewEventClickListener implements DialogInterface.OnClickListener {
    final DayClickListener parent;

    NewEventClickListener( DayClickListener parent) {
        this.parent = parent;
    }

    @Override
		public void onClick(DialogInterface dialog, int buttonIndex) {
			parent.activity.openNewAssignment(parent.day.date, false);
		}
}
