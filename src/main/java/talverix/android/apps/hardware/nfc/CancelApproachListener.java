/*
 * Cancel button for the approach-tag dialog: it clears the activity's approaching flag, reached
 * through the parent listener, and the dialog closes itself.
 */
package talverix.android.apps.hardware.nfc;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class CancelApproachListener implements OnClickListener {
	final ApproachDialogListener parent;
	CancelApproachListener(ApproachDialogListener p) {
		parent = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.activity.approaching = false;
	}
}
