/*
 * A long press on an available member moves it into the selected list. selectItem marks the member
 * in availableMembers, and the text it returns is added to selectedMembers together with the
 * original index.
 */
package talverix.android.activity.soap;

import android.view.View;
import android.widget.AdapterView;

class FilterItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final SOAPOlapFilterActivity.SelectModeLayout holder;


    FilterItemLongClickListener(SOAPOlapFilterActivity.SelectModeLayout holder) {
        this.holder = holder;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent,View view,int index,
            long id) {
        // Do not repeat selected elements
        if (!holder.activity.availableMembers.isSelected(index)) {
            String item = holder.activity.availableMembers.selectItem(index);
            holder.activity.selectedMembers.addItem(new SOAPOlapFilterActivity.SelectedItem(item,index));
        }
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
