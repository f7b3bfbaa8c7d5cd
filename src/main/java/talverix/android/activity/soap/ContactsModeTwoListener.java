/*
 * Click handler that calls startOperation(2) on the contacts activity it was built with whenever
 * the view is tapped.
 */
package talverix.android.activity.soap;

import android.view.View;

class ContactsModeTwoListener implements View.OnClickListener {
	final SOAPContactsActivity activity;
	ContactsModeTwoListener(SOAPContactsActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View view) {
		activity.startOperation(2);
	}
}
