/*
 * Dialog button handler that closes whichever dialog sent the click; StarLegendDialog uses it for
 * its OK button.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final StarLegendDialog dialog;

	DismissClickListener(StarLegendDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
