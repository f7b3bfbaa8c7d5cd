/*
 * Tapping a family row hands its code to ItemsActivity as filter text, then pops the fragment back
 * stack.
 */
package talverix.android.apps.modules.pos.items;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
	ItemClickListener(
			FamiliesFragment.FamilyAdapter _family,
			FamiliesFragment.FamilyAdapter.ViewHolder _holder) {
		adapter = _family;
		holder = _holder;
	}

	final FamiliesFragment.FamilyAdapter adapter;
	final FamiliesFragment.FamilyAdapter.ViewHolder holder;

	@Override
	public void onClick(View v) {
		((ItemsActivity)adapter.fragment.activity).setFilterText(holder.code);
		adapter.fragment.getFragmentManager().popBackStack();
	}
}
