/*
 * Opens the filter for the node on the tapped selected-item row. It reads the row position from
 * the OLAP_TAG_VIEW_POSITION tag, clears the per-row view states, redraws, then passes the
 * OlapNode at that position to startFilter.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;
import talverix.android.olap.OlapNode;

/**
 * Opens the filter of a selected level or measure.
 */
class OlapSelectedItemClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    OlapSelectedItemClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        // Rows fold back before the filter opens, so none is left expanded on return.
        owner.resetViewStates();
        owner.notifyDataSetChanged();
        owner.SOAPOlap.startFilter((OlapNode)owner.items.get(pos));
    }
}
