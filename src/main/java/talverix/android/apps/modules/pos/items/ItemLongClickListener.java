/*
 * A long press on a list row starts the fragment's contextual action mode, stores the pressed
 * position as the mode's tag and marks the row view as selected.
 */
package talverix.android.apps.modules.pos.items;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener 
{
    final PosItemsFragment fragment;

    ItemLongClickListener(PosItemsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view,
            int position, long id)
    {
        // Start the CAB using the fragment's ActionMode.Callback
        fragment.actionMode = fragment.getActivity().startActionMode(
                fragment.actionModeCallback);
        fragment.actionMode.setTag(position);
        view.setSelected(true);
        // Returning true consumes the long press.
        return true;
    }
}
