package talverix.android.apps.modules.pos.items;

import android.view.View;
import android.widget.AdapterView;

class FamilyLongClickListener implements AdapterView.OnItemLongClickListener {
	FamilyLongClickListener(FamiliesFragment _frag) {
		fragment = _frag;
	}

	final FamiliesFragment fragment;

	@Override
	public boolean onItemLongClick(AdapterView parent, View v,
			int position, long _id) {
		// The action mode is tagged with the list position, and FamilyActionModeCallback reads that tag
		// as text.
		fragment.actionMode = fragment.getActivity().startActionMode(fragment.actionModeCallback);
		fragment.actionMode.setTag(position);
		v.setSelected(true);
		return true;
	}
}
