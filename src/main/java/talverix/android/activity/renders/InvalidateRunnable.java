/*
 * Runnable that asks the reload task's activity to redraw its map view.
 */
package talverix.android.activity.renders;

/**
 * refresh map display
 */
class InvalidateRunnable implements Runnable {

    final RenderChannelMapActivity.ReloadTask owner;

    InvalidateRunnable(final RenderChannelMapActivity.ReloadTask task) {
        owner = task;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // postInvalidate can be called from any thread and queues the redraw on the UI thread.
        owner.activity.mapView.postInvalidate();
    }
}
