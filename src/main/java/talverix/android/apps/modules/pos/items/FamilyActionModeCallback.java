/*
 * Runs the contextual action bar started by a long press on a family. Edit reopens the edit dialog
 * for the code in the mode's tag, and Delete removes that family through ItemSync.
 */
package talverix.android.apps.modules.pos.items;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import talverix.android.apps.R;

class FamilyActionModeCallback implements ActionMode.Callback {
	FamilyActionModeCallback(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuItem add = menu.add(0, 1, 0, "Edit");
		add.setIcon(android.R.drawable.ic_menu_edit);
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
		// String.valueOf turns whatever tag was set into text.
		String tag = String.valueOf(mode.getTag());
		switch (item.getItemId()) {
		case 1:
			fragment.showEditDialog(tag);
			break;
		case 2:
			try {
				ItemSync.deleteFamily(fragment.activity,tag);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the mode stays open with a subtitle, because returning here skips
				// mode.finish().
				mode.setSubtitle("Delete failed");
				return true;
			}
			break;
		}
		// Finishing after an edit or a completed delete triggers onDestroyActionMode, which clears
		// fragment.actionMode.
		mode.finish();
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clears the shared reference so the fragment no longer holds an ended mode.
		fragment.actionMode = null;
	}
}
