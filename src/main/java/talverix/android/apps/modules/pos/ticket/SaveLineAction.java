/*
 * Ticket action that inserts one article line with the given key, series and unit count. It plays
 * the checkout sound only when the insert returns 0 and returns that result to the caller.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.R;

import java.sql.SQLException;

class SaveLineAction extends TicketCart.TicketAction {
	
	final String key;
	final String serie;
	final int units;
	final TicketCart cart;
	
	SaveLineAction(TicketCart outer, String key, String serie, int units) {
		outer.super();
		this.cart = outer;
		this.key = key;
		this.serie = serie;
		this.units = units;
	}
	
	@Override
	public int run() throws SQLException {
		
		int result = cart.insertArticleLine(this.key, this.serie, true, this.units, true);
		if (result == 0) {
			cart.cartActivity.playSound(R.raw.checkout);
		}
		return result;
		
	}
}
