package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.R;

import java.sql.SQLException;

class CheckoutTicketAction extends TicketCart.TicketAction {
	final TicketCart cart;
	final String key;

	/**
	 * Construct a CHECKOUT action.
	 * @param outer the ticket cart.
	 * @param key the ticket key.
	 */
	CheckoutTicketAction(TicketCart outer, String key) {
		outer.super();
		this.cart = outer;
		this.key = key;
	}
	
	@Override
	public int run() throws SQLException {
		
		// Unlike saving, checkout never forces the save and sets the third flag.
		int result = cart.addArticleFromCode(this.key, false, true, false);
		if (result == 0) {
			cart.cartActivity.playSound(R.raw.checkout);
		}
		return result;

	}
}
