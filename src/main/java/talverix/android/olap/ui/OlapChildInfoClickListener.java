/*
 * Handles the info button on a dimension child row. It looks up the member by the button's group
 * and child positions, collapses and redraws the rows, then asks the host SOAPOlapActivity to open
 * the member filter. Unlike add and select, it sets no row state.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.olap.Member;

/**
 * Opens the member filter of the level.
 */
class OlapChildInfoClickListener implements View.OnClickListener {
    final OlapSelectorFragment.DimensionAdapter owner;
    OlapChildInfoClickListener(OlapSelectorFragment.DimensionAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        OlapSelectorFragment.OlapImageView button=(OlapSelectorFragment.OlapImageView)view;
        Member member=(Member)owner.getChild(button.getGroupPosition(),button.getChildPosition());
        owner.collapseAll();
        // Redraws before leaving, so the list shows folded rows when the user returns from the
        // filter.
        owner.notifyDataSetChanged();
        ((talverix.android.activity.soap.SOAPOlapActivity)view.getContext()).startFilter(member);
    }
}
