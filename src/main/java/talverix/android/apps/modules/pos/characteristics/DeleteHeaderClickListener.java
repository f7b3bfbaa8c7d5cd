/*
 * Clears one group's selection, then refreshes the owner's filter and tells the shared articles
 * adapter that its data changed.
 */
package talverix.android.apps.modules.pos.characteristics;

import android.view.View;

/**
 * Reset and refresh an specific Characteristic selection.
 *
 */
class DeleteHeaderClickListener implements View.OnClickListener {
	
	final CharacteristicsView.GroupView group;
	DeleteHeaderClickListener(CharacteristicsView.GroupView owner) {
		this.group=owner;
	}
	@Override
	public void onClick(View v) {
		// reset itself already fires the group's notifier.
		group.reset();
		group.getOwner().refresh();
		group.getOwner().adapter.notifyDataSetChanged();
	}
}
