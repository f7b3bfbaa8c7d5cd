/*
 * Builds and handles the contextual action bar that the movement list opens on a long click. Edit
 * (id 10) is always offered, and Delete (id 11) only for a new movement that is not closed.
 * Choosing either runs the fragment's action and finishes the mode, and every end of the mode
 * passes through onDestroyActionMode, which clears the fragment's action mode and selection so a
 * later long click can start a new one.
 */
package talverix.android.apps.modules.movements;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Gestion del menu con Actionbar
 */
class MovesActionModeCallback implements ActionMode.Callback {
	final MovesListFragment fragment;

	MovesActionModeCallback(MovesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		int menuid = 10;

		menu.add(Menu.NONE, menuid, Menu.NONE, "Edit").setIcon(
				android.R.drawable.ic_menu_edit);

		if (fragment.isNewMovement() && fragment.isClosed() == false) {
			menuid++;

			menu.add(Menu.NONE, menuid, Menu.NONE, "Delete").setIcon(
					android.R.drawable.ic_menu_delete);

		}

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the system the menu was not changed, so the items built in
		// onCreateActionMode stay as they are.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.actionMode = null;
		fragment.selectedPosition = -1;

	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {

		case 10:
			fragment.editMovement();
			mode.finish();
			break;

		case 11:
			fragment.deleteMovement();
			mode.finish();

			break;

		default:
			result = false;

		}

		return result;

	}
}
