/*
 * Puts the measure at the tapped row on the columns. The row index comes from the view's tag, and
 * the row's role is set to 1 before the host listener is told.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.olap.Measure;

/**
 * Places the measure on the columns of the query.
 */
class OlapGroupDeselectClickListener implements View.OnClickListener {
    final OlapSelectorFragment.MeasureAdapter owner;
    OlapGroupDeselectClickListener(OlapSelectorFragment.MeasureAdapter _owner) {
        owner=_owner;
    }
    @Override
    public void onClick(View view) {
        // The tag must hold an Integer; a null tag fails on unboxing with NullPointerException.
        int position=(Integer)view.getTag();
        Measure measure=owner.getMeasure(position);
        owner.showAllItems();
        owner.setRole(position,1);
        ((OlapSelectorFragment.OlapSelectorListener)view.getContext()).addMeasureToCols(measure);
    }
}
