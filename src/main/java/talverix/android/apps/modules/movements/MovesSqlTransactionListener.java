/*
 * Behaves like MovesSqlListener: after each commit the fragment's loader 0 is restarted and the
 * options menu is rebuilt, while beforeCommit does nothing.
 */
package talverix.android.apps.modules.movements;

import talverix.android.apps.sql.SQLTransactionListener;

class MovesSqlTransactionListener implements SQLTransactionListener {

	final MovesListFragment fragment;

	MovesSqlTransactionListener(MovesListFragment fragment) {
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
