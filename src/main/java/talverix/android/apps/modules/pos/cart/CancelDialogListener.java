/*
 * Button handler for a cart dialog that only cancels the dialog it belongs to and takes no other
 * action.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final CartActivity activity;
	CancelDialogListener(CartActivity _activity){
		activity = _activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
