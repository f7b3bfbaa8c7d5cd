/*
 * Runs a ticket action once the surrounding SQL transaction has committed. Nothing happens before
 * the commit, and the action's int result is discarded.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.sql.SQLTransactionListener;

import java.sql.SQLException;

class ActionCommitListener implements SQLTransactionListener {
	final TicketCart cart;
	final TicketCart.TicketAction action;
	
	ActionCommitListener(TicketCart outer, TicketCart.TicketAction action) {
		this.cart = outer;
		this.action = action;
	}
	
	@Override
	public void beforeCommit() {	
	}
	
	@Override
	public void afterCommit() throws SQLException {	
		action.run();
	}
}
