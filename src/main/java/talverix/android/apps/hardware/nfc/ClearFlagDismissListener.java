/*
 * Dialog button handler that clears the activity's approaching flag before dismissing the dialog
 * it belongs to.
 */
package talverix.android.apps.hardware.nfc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class ClearFlagDismissListener implements OnClickListener {
	final TagWriterActivity activity;
	ClearFlagDismissListener(TagWriterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.approaching = false;
		dialog.dismiss();
	}
}
