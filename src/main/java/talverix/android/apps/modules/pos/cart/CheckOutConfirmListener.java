/*
 * Button handler that starts the cart activity's checkout when a confirm dialog button is pressed,
 * whatever button index is passed.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.DialogInterface;

class CheckOutConfirmListener implements DialogInterface.OnClickListener {
	final CartActivity activity;
	CheckOutConfirmListener(CartActivity _activity){
		activity = _activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		activity.handleIntentCheckOut(false);
	}
}
