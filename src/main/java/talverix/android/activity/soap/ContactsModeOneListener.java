/*
 * Click handler that calls startOperation(1) on the contacts activity it was built with whenever
 * the view is tapped.
 */
package talverix.android.activity.soap;

import android.view.View;

class ContactsModeOneListener implements View.OnClickListener {
	final SOAPContactsActivity activity;
	ContactsModeOneListener(SOAPContactsActivity activity) {
		this.activity = activity;
	}

	@Override public void onClick(View view) {activity.startOperation(1);
	}
}
