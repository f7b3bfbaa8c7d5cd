/*
 * Handles the new-customer dialog button by starting customer creation on the tapped day's button.
 * An SQLException from that call is only printed to the stack trace.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.DialogInterface;

import java.sql.SQLException;

class NewCustomerClickListener implements DialogInterface.OnClickListener {
    final DayClickListener parent;

    NewCustomerClickListener(
            DayClickListener parent) {
        this.parent = parent;
    }

    @Override
		public void onClick(DialogInterface dialog, int buttonIndex) {
            try {
                parent.day.createCustomer(parent.activity);
            } catch (SQLException e) {
                e.printStackTrace();
            }
		}
}
