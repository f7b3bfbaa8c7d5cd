/*
 * Removes one filter value shown in SOAPOlapActivity's filter list. The clicked view's Integer tag
 * gives the adapter index. The entry's key selects a value list in activity.filters, and the first
 * element equal to the entry's value is removed along with the adapter item. The key is dropped
 * once its list is empty, and the activity reloads.
 */
package talverix.android.activity.soap;

import android.view.View;

import java.util.ArrayList;

class RemoveItemClickListener implements View.OnClickListener {

    final SOAPOlapActivity.FilterAdapter holder;

    RemoveItemClickListener(SOAPOlapActivity.FilterAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // get selctedItem
        int index = (Integer)view.getTag();
        SOAPOlapActivity.FilterEntry item = holder.getEntry(index);
        String utemId = item.value;

        // remove from cache array
        // Search cache for item
        ArrayList<String> values = (ArrayList<String>)holder.activity.filters.get(item.key);
        for (int pos=0;pos<values.size();pos++) {
            String value = values.get(pos);
            // If no value matches, nothing is removed and only notifyDataSetChanged runs.
            if (utemId.equals(value)) {
                // Found element
                // Remove from adapter
                holder.items.remove(index);
                // Remove from filter list
                values.remove(pos);
                // Remove from cache
                if (values.size()==0) {
                    holder.activity.filters.remove(item.key);
                }
                // Update list
                holder.activity.reload();
                // break stops at the first match, so duplicate values for one key are removed one
                // per click.
                break;
            }
        }
        holder.notifyDataSetChanged();
    }

}
