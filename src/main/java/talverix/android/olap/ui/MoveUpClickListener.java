/*
 * Moves the tapped item one place up in the owning adapter's list, then resets the adapter's view
 * states and redraws the list.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;

import java.util.Collections;

class MoveUpClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    MoveUpClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        // The index is read from the view's position tag and must be at least 1, or the swap
        // throws an IndexOutOfBoundsException.
        Collections.swap(owner.items,pos,pos-1);
        owner.resetViewStates();
        owner.notifyDataSetChanged();
    }
}
