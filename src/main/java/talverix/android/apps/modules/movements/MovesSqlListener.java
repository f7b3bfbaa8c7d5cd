/*
 * After a committed SQL transaction, restarts the fragment's loader 0 so the list is queried
 * again, and rebuilds the options menu; nothing runs before the commit.
 */
package talverix.android.apps.modules.movements;

import talverix.android.apps.sql.SQLTransactionListener;

/**
 * Listener que se activa al realizar una operación SQL
 */
class MovesSqlListener implements SQLTransactionListener {
	final MovesListFragment fragment;

	MovesSqlListener(MovesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeCommit() {

	}

	@Override
	public void afterCommit() {
		fragment.getLoaderManager().restartLoader(0, null, fragment);
		fragment.getActivity().invalidateOptionsMenu();
	}

}
