/*
 * A long press on a selected member removes it. The entry's stored position deselects the member
 * in availableMembers, and the entry is then removed from selectedMembers.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickDeleteListener implements AdapterView.OnItemLongClickListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;

    ItemLongClickDeleteListener(SOAPOlapFilterActivity.SelectModeLayout holder) {
        this.holder = holder;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent,View view,
            int index,long id) {
        // The position is read before removeItem; after removal, index would point to another
        // entry or to none.
        holder.activity.availableMembers.deselectItem(holder.activity.selectedMembers.getItemAt(index).position);
        holder.activity.selectedMembers.removeItem(index);
        return true;
    }
}
