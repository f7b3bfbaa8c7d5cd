/*
 * Dialog button handler that only cancels the dialog it is attached to.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * closes the dialog
 */
class DismissListener implements DialogInterface.OnClickListener {

    final RenderChannelMapActivity activity;

    DismissListener(final RenderChannelMapActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Calling cancel rather than dismiss also runs any cancel listener registered on the
        // dialog before it closes.
        dialog.cancel();
    }
}
