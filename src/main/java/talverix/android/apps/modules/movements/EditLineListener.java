/*
 * Transaction callback for edited lines: after the commit it restarts the fragment's loader 5,
 * refreshes the header view and rebuilds the activity options menu.
 */
package talverix.android.apps.modules.movements;

import talverix.android.apps.sql.SQLTransactionListener;

class EditLineListener implements SQLTransactionListener {
	
	final MovementFragment owner;
	
	EditLineListener(MovementFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void beforeCommit() {
	}

	@Override
	public void afterCommit() {
		owner.getLoaderManager().restartLoader(5, null, owner);
		owner.refreshHeader();
		owner.activity.invalidateOptionsMenu();

	}

}
