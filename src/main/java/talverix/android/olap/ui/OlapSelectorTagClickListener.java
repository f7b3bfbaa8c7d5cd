package talverix.android.olap.ui;

import android.view.View;

import talverix.android.market.R;

/**
 * A click on a member's label shows the row, column and filter buttons of that member only.
 */
class OlapSelectorTagClickListener implements View.OnClickListener {
    final OlapSelectorFragment.DimensionAdapter owner;
    OlapSelectorTagClickListener(OlapSelectorFragment.DimensionAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        Integer[] pos=(Integer[])view.getTag(R.id.OLAP_TAG_VIEW_POSITION);
        owner.collapseAll();
        owner.setHidden(new OlapSelectorFragment.PairKey(pos[0],pos[1]));
    }
}
