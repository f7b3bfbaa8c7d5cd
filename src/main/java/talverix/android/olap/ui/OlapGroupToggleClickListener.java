package talverix.android.olap.ui;

import android.view.View;

/**
 * A click on a measure's label shows the buttons of that measure only.
 */
class OlapGroupToggleClickListener implements View.OnClickListener {
    final OlapSelectorFragment.MeasureAdapter owner;
    OlapGroupToggleClickListener(OlapSelectorFragment.MeasureAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        int position=(Integer)view.getTag();
        owner.showAllItems();
        owner.hideItem(position);
        owner.notifyDataSetChanged();
    }
}
