package talverix.android.apps.modules.movements;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Contextual action bar for a long-pressed line. Item 10 edits the line and item 11 deletes it.
 */
class ActionCallback implements ActionMode.Callback {
	
	
	final MovementFragment owner;
	
	ActionCallback(MovementFragment owner) {
		this.owner = owner;
	}

	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		menu.add(Menu.NONE, 10, 0, "Edit").setIcon(
				android.R.drawable.ic_menu_edit);

		// Delete is offered only when isTypeZero() holds and the movement is not closed. Edit is
		// always offered.
		if (owner.isTypeZero() && !owner.isClosed()) {
			menu.add(Menu.NONE, 11, 0, "Delete")
					.setIcon(android.R.drawable.ic_menu_delete);
		}

		return true;
	}

	// Called each time the action mode is shown. Always called after
	// onCreateActionMode, but
	// may be called multiple times if the mode is invalidated.
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false; // Return false if nothing is done
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Clearing payload lets LineLongClickListener open a new mode, and -1 means no line is
		// selected.
		owner.payload = null;
		owner.selectedPosition = -1;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case 10:
			owner.editLine();
			mode.finish(); // Action picked, so close the CAB
			
			handled = true;
			break;
		case 11:
			owner.deleteLine();
			mode.finish(); // Action picked, so close the CAB
			
			handled = true;
			break;
		default:
			break;
		}

		return handled;
	}
}
