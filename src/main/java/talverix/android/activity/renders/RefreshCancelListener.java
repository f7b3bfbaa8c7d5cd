/*
 * Dialog button handler that requests a map redraw and then cancels the dialog.
 */
package talverix.android.activity.renders;

import android.content.DialogInterface;

/**
 * refreshes the map display and closes the dialog
 */
class RefreshCancelListener implements DialogInterface.OnClickListener {

    final RenderChannelMapActivity activity;

    RefreshCancelListener(final RenderChannelMapActivity context) {
        activity = context;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // postInvalidate only queues the redraw, so the dialog is cancelled at once and the map
        // repaints on a later pass of the UI thread.
        activity.mapView.postInvalidate();
        dialog.cancel();
    }
}
