/*
 * Drives the contextual bar opened over the items list. The menu is built once and never changed
 * afterwards. A chosen action goes to the fragment with the row position read from the tag, and
 * the mode then ends, which clears the fragment's reference to it.
 */
package talverix.android.apps.modules.pos.items;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.apps.R;

/**
 * Contextual actions on the long-pressed item: edit (1) and delete (2). The action mode's tag is
 * the row position.
 */
class ActionModeCallback implements ActionMode.Callback {
	ActionModeCallback(PosItemsFragment _frag) {
		fragment = _frag;
	}

	final PosItemsFragment fragment;

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuItem edit = menu.add(0, 1, 0, "Edit");
		edit.setIcon(android.R.drawable.ic_menu_edit);
		MenuItem delete = menu.add(0, 2, 0, "Delete");
		delete.setIcon(R.drawable.ic_action_action_delete);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The tag must hold an Integer, because a missing tag fails here when it is unboxed.
		int position = (Integer) mode.getTag();
		switch (item.getItemId()) {
		case 1:
			fragment.editItem(position);
			break;
		case 2:
			fragment.confirmDelete(position);
			break;
		}
		// The mode is finished for any item id, so onDestroyActionMode always follows a click.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.actionMode = null;
	}
}
