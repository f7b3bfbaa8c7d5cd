package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;
import talverix.android.olap.OlapNode;

/**
 * Steps the sort order of a selected item: none, ascending, descending, none... and runs the
 * query again.
 */
class OlapSortClickListener implements View.OnClickListener {
    final OlapSelectedFragment.OlapItemAdapter owner;
    OlapSortClickListener(OlapSelectedFragment.OlapItemAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int pos=(Integer)view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        OlapNode node=(OlapNode)owner.items.get(pos);
        node.setSortOrder((node.getSortOrder()+1)%3);
        owner.notifyDataSetChanged();
        owner.SOAPOlap.reload();
    }
}
