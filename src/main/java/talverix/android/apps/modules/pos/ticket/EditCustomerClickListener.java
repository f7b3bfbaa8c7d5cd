/*
 * Dialog option that asks the cart activity to edit the current customer. Any exception is shown
 * in an error dialog instead of escaping the click handler.
 */
package talverix.android.apps.modules.pos.ticket;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

class EditCustomerClickListener implements DialogInterface.OnClickListener {	
	final TicketCart cart;

	EditCustomerClickListener(TicketCart cart) {
		this.cart = cart;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			cart.cartActivity.handleEditCustomer();
		} catch(Exception ex) {
			LogUtils.showErrorDialog(cart.cartActivity, "__addEditCustomerOption", ex, false);
		}		
	}
}
