/*
 * Click handler that opens document type selection when no ticket header row is selected, or when
 * the selected row's HAS_LINES attribute is anything other than "true". Errors are shown in a
 * dialog.
 */
package talverix.android.apps.modules.pos.ticket;

import android.view.View;

import talverix.android.apps.log.LogUtils;

class SelectDocumentClickListener implements View.OnClickListener {
	final TicketCart cart;
	
	SelectDocumentClickListener(TicketCart cart) {
		this.cart = cart;
	}
	
	@Override
	public void onClick(View view) {
		
		/**
		 * Prevent opening the form if the selected ticket already has lines.
		 */
		try {
			if (!cart.headerBean.hasRowSelected() || !"true".equals(cart.headerBean.getAttribute("HAS_LINES"))) {
				cart.cartActivity.selectDocumentType();
			}
		} catch (Exception ex) {
			LogUtils.showErrorDialog(cart.cartActivity, "Select document", ex, false);
		}
	}
}
