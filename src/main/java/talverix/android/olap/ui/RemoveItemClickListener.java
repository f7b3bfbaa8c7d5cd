/*
 * Removes the tapped item from the owning adapter, using the index in the view's position tag,
 * then resets the adapter's view states.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;

class RemoveItemClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    RemoveItemClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        owner.removeItem(pos);
        owner.resetViewStates();
    }
}
