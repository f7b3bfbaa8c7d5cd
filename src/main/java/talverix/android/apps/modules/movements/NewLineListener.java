/*
 * Transaction callback for new lines: after the commit it restarts the owner fragment's loader 5
 * and refreshes its header, leaving the options menu as it is.
 */
package talverix.android.apps.modules.movements;

import talverix.android.apps.sql.SQLTransactionListener;

class NewLineListener implements SQLTransactionListener {

	final MovementFragment owner;
	
	NewLineListener(MovementFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void beforeCommit() {
	}

	@Override
	public void afterCommit() {
		owner.getLoaderManager().restartLoader(5, null, owner);
		owner.refreshHeader();
	}


}
