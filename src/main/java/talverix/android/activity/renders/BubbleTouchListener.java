/*
 * Passes each touch event on its view to the bubble view's gesture detector, which turns raw
 * motion into gestures.
 */
package talverix.android.activity.renders;

import android.view.MotionEvent;
import android.view.View;

class BubbleTouchListener implements View.OnTouchListener {
    final RenderChannelBubblesActivity.BubbleView holder;
    final RenderChannelBubblesActivity activity;

    BubbleTouchListener(RenderChannelBubblesActivity.BubbleView holder, RenderChannelBubblesActivity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view,
                    final MotionEvent theMotion) {
        holder.gestureDetector.onTouchEvent(theMotion);
        // Returning true consumes the event, so Android keeps delivering the later moves and the
        // lift of the same gesture to this listener and its detector.
        return true;
    }
}
