/*
 * Ticket action that adds an article by code, passing forceSave through. It plays the checkout
 * sound when the add returns 0 and returns that code unchanged.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.R;

import java.sql.SQLException;

class SaveTicketAction extends TicketCart.TicketAction {
	final String key;
	final boolean forceSave;
	final TicketCart cart;
	
	SaveTicketAction(TicketCart outer, String key, boolean forceSave) {
		outer.super();
		this.cart = outer;
		this.key = key;
		this.forceSave = forceSave;
	}
	
	@Override
	public int run() throws SQLException {

		int result = cart.addArticleFromCode(key, forceSave, false, false);
		if(result == 0) {
			cart.cartActivity.playSound(R.raw.checkout);
		}
		return result;
		
	}
}
