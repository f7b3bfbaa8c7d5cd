/*
 * Dialog button handler that asks the activity's controller to cancel, whichever button index is
 * passed.
 */
package talverix.android.apps.modules.wms.form;

import android.content.DialogInterface;

class DialogOkListener implements android.content.DialogInterface.OnClickListener {
	
	final WMSFormActivity activity;
	
	DialogOkListener(final WMSFormActivity act) { this.activity = act; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.controller.cancel();
	}
}
