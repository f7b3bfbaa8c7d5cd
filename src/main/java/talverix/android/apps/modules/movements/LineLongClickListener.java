/*
 * Opens the line action mode on a long press, storing the pressed position and the returned
 * ActionMode on the owner so the action callback can act on that line.
 */
package talverix.android.apps.modules.movements;

import android.view.View;
import android.widget.AdapterView;

class LineLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final MovementFragment owner;
	
	LineLongClickListener(MovementFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		boolean result = true;
		// A non-null payload means an action mode is already open, so a second long press is
		// reported as not handled.
		if (owner.payload != null) {
			result = false;
		} else {
			owner.selectedPosition = position;
			owner.payload = owner.activity.startActionMode(owner.actionCallback);
			view.setSelected(true);
		}

		return result;
	}

}
