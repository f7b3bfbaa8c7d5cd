package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.sql.SQLTransactionListener;

import java.sql.SQLException;

/**
 * After commit, updates the ranking, refreshes the totals and selects the
 * committed line in the cart.
 */
class RefreshCartListener implements SQLTransactionListener {
	final String ticketId;
	final TicketCart cart;
	
	RefreshCartListener(TicketCart outer, String ticketId) {
		this.cart = outer;
		this.ticketId = ticketId;
	}
	
	@Override
	public void beforeCommit() {	
	}

	@Override
	public void afterCommit() throws SQLException {	
		// The order is ranking, then totals, then selection. The selected seqno is read from
		// lineBean's current row, so lineBean must still be on the committed line; the list
		// position is zero-based.
		cart.updateRanking(ticketId);
		cart.refreshTotals(true);
		cart.cartActivity.getCartAdapter().setPosition(cart.lineBean.getInt("seqno") - 1);
	}
}
