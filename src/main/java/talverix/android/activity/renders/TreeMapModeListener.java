/*
 * Stores the checked radio button's id as the tree map's selected column and redraws the tree map.
 */
package talverix.android.activity.renders;

import android.widget.RadioGroup;

/**
 * listens for mode changes
 */
class TreeMapModeListener implements RadioGroup.OnCheckedChangeListener {

    final RenderChannelTreeMapActivity activity;

    TreeMapModeListener(final RenderChannelTreeMapActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup,
     * int)
     */
    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // RadioGroup reports -1 when the selection is cleared; that case is skipped, so
        // selectedColumn keeps its last value.
        if (checkedId != -1) {
            // The view id is used directly as the column value, so button ids must match column
            // numbers.
            activity.selectedColumn = checkedId;
            activity.showTreeMap();
        }
    }
}
