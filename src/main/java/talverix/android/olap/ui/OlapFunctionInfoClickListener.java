/*
 * Opens the numeric filter for one measure. It folds all measure rows back to their labels,
 * redraws, and calls startFilter on the host SOAPOlapActivity.
 */
package talverix.android.olap.ui;

import android.view.View;

import talverix.android.activity.soap.SOAPOlapActivity;
import talverix.android.olap.Measure;

/**
 * Opens the numeric filter of the measure.
 */
class OlapFunctionInfoClickListener implements View.OnClickListener {
    final OlapSelectorFragment.MeasureAdapter owner;
    /**
     * Fixed at construction rather than read from a tag, so each row needs its own listener or a
     * reused row would open the filter of the measure it was built for.
     */
    final Measure measure;
    OlapFunctionInfoClickListener(OlapSelectorFragment.MeasureAdapter _owner, Measure _measure) {
        owner=_owner;
        measure=_measure;
    }
    @Override
    public void onClick(View view) {
        owner.showAllItems();
        owner.notifyDataSetChanged();
        ((SOAPOlapActivity)view.getContext()).startFilter(measure);
    }
}
