/*
 * Cancel button of the family edit dialog; it only dismisses the dialog and leaves the fragment's
 * working values as they are.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;

class FamilyDialogCancelListener implements
		DialogInterface.OnClickListener {
	FamilyDialogCancelListener(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
