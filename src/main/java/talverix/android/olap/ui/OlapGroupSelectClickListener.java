/*
 * Puts the measure at the tapped row on the rows. The index comes from the view's tag; rows fold
 * back and the row's role becomes 1 before the host listener is told.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.olap.Measure;

/**
 * Places the measure on the rows of the query.
 */
class OlapGroupSelectClickListener implements View.OnClickListener {
    final OlapSelectorFragment.MeasureAdapter owner;
    OlapGroupSelectClickListener(OlapSelectorFragment.MeasureAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        // Unboxing needs an Integer tag; a missing tag throws NullPointerException.
        int position=(Integer)view.getTag();
        Measure measure=owner.getMeasure(position);
        owner.showAllItems();
        owner.setRole(position,1);
        ((OlapSelectorFragment.OlapSelectorListener)view.getContext()).addMeasureToRows(measure);
    }
}
