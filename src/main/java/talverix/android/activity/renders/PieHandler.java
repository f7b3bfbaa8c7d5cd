/*
 * Lets other threads ask the pie chart view to reapply its rotation on the handler's thread.
 * Message 0 rotates to the view's current rotation value; any other code is only logged.
 */
package talverix.android.activity.renders;

import android.os.Handler;
import android.os.Message;

import talverix.android.log.LogUtils2;

/**
 * handling of async messages
 */
class PieHandler extends Handler {

    final RenderChannelPieViewActivity.PieFragment.PieChartView owner;

    PieHandler(final RenderChannelPieViewActivity.PieFragment.PieChartView loader) {
        // The no-argument constructor binds to the looper of the creating thread, so this must be
        // built on a looper thread such as the UI thread.
        super();
        owner = loader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 0: {
            owner.rotateTo(owner.rotation);
            break;
        }

        default: {
            LogUtils2.logDebug(this, "handleMessage",
                    "unable to handle message " + msg.what);
            break;
        }
        }
    }
}
