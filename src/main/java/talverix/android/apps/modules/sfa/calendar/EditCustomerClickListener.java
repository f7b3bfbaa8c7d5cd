/*
 * Dialog button listener that opens the customer editor for the event item it was built with,
 * showing any exception in an error dialog on the calendar activity instead of letting it
 * propagate.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.CalendarActivity;

// handle click on 'Edit customer' button in EditForm
class EditCustomerClickListener implements DialogInterface.OnClickListener {
	final CalendarEventItem item;
	final CalendarActivity activity;
	
	EditCustomerClickListener(CalendarEventItem item, CalendarActivity activity) {
		this.item = item;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			item.editCustomer(activity);
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity, "__addEditCustomerOption", e, false);
		}
	}
}
