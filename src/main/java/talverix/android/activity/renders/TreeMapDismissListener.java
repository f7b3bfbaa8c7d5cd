/*
 * Dialog button handler for the tree map screen that only cancels its dialog.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;

class TreeMapDismissListener implements DialogInterface.OnClickListener {

    final RenderChannelTreeMapActivity activity;

    TreeMapDismissListener(final RenderChannelTreeMapActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
     * int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Calling cancel rather than dismiss also runs any cancel listener set on the dialog.
        dialog.cancel();
    }
}
