/*
 * Marks the tapped item as expanded in the owning adapter, using the index in the view's position
 * tag, then redraws the list.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;

class SelectedItemClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    SelectedItemClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        owner.setExpanded(pos);
        owner.notifyDataSetChanged();
    }
}
