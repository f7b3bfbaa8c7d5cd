/*
 * Dialog option that either edits the current customer or starts the new-customer flow with the
 * given form. The choice depends on newCustomer, which starts false and is not changed in this
 * class.
 */
package talverix.android.apps.modules.pos.ticket;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLEditForm;

class NewCustomerClickListener implements DialogInterface.OnClickListener {
	
	final TicketCart cart;
	final SQLEditForm form;
	boolean newCustomer;

	NewCustomerClickListener(TicketCart cart, SQLEditForm form) {
		this.cart = cart;
		this.form = form;
		this.newCustomer = false;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if (newCustomer) {
			try {
				cart.cartActivity.handleEditCustomer();
			} catch(Exception ex) {
				LogUtils.showErrorDialog(cart.cartActivity, "__addNewCustomerOption", ex, false);
			}
		} 
		else {
			// The form is marked to stay open before the new-customer flow receives it.
			form.setKeepOpen();
			try {
				cart.cartActivity.handleNewCustomer(form);
			} catch(Exception ex) {
				LogUtils.showErrorDialog(cart.cartActivity, "__addNewCustomerOption", ex, false);
			}

		}		
		
	}
}
