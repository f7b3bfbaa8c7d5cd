/*
 * A long press on a family row starts the fragment's action mode and tags it with that row's
 * family code for the edit and delete actions.
 */
package talverix.android.apps.modules.pos.items;

import android.view.View;

class FamilyItemLongClickListener implements View.OnLongClickListener {
	FamilyItemLongClickListener(
			FamiliesFragment.FamilyAdapter _family,
			FamiliesFragment.FamilyAdapter.ViewHolder _holder) {
		adapter = _family;
		holder = _holder;
	}

	final FamiliesFragment.FamilyAdapter adapter;
	final FamiliesFragment.FamilyAdapter.ViewHolder holder;

	@Override
	public boolean onLongClick(View v) {
		adapter.fragment.actionMode = adapter.fragment.getActivity()
				.startActionMode(adapter.fragment.actionModeCallback);
		adapter.fragment.actionMode.setTag(holder.code);
		// Returning true consumes the long press.
		return true;
	}
}
