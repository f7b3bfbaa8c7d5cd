/*
 * Records one checkbox's state into one slot of a boolean array shared with the map activity. Each
 * button gets its own index, so together they fill a single selection array the activity can read
 * later.
 */
package talverix.android.activity.renders;

import android.widget.CompoundButton;

/**
 * listener for the channel data selection button
 */
class ChannelCheckListener implements CompoundButton.OnCheckedChangeListener {

    final RenderChannelMapActivity activity;

    final boolean[] checked;

    final int index;

    ChannelCheckListener(final RenderChannelMapActivity context, final boolean[] theChecked, final int i) {
        activity = context;
        checked = theChecked;
        index = i;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton
     * , boolean)
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // The array reference is shared rather than copied, so the activity sees this write; an
        // index outside the array throws here.
        checked[index] = isChecked;
    }
}
