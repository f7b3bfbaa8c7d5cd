/*
 * Handles the select button on a dimension child row. It finds the member from the button's group
 * and child positions, sets that row's state to 1, collapses the open rows and passes the member
 * to the host OlapSelectorListener to put its level on the rows.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.olap.Member;

/**
 * Places the member's level on the rows of the query.
 */
class OlapChildSelectClickListener implements View.OnClickListener {
    final OlapSelectorFragment.DimensionAdapter owner;
    OlapChildSelectClickListener(OlapSelectorFragment.DimensionAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        OlapSelectorFragment.OlapImageView button=(OlapSelectorFragment.OlapImageView)view;
        Member member=(Member)owner.getChild(button.getGroupPosition(),button.getChildPosition());
        // The state is recorded under the group and child pair before collapseAll, matching the
        // add button.
        owner.setItemState(new OlapSelectorFragment.PairKey(button.getGroupPosition(),button.getChildPosition()),1);
        owner.collapseAll();
        ((OlapSelectorFragment.OlapSelectorListener)view.getContext()).addLevelToRows(member);
    }
}
