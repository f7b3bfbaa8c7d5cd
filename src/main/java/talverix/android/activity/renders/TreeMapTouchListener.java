/*
 * On finger lift, finds the tree map node under the touch point. A node with children becomes the
 * new root, and the old root is pushed on the activity's history stack. A leaf instead opens its
 * result set in a result-set screen.
 */
package talverix.android.activity.renders;

import android.view.MotionEvent;
import android.view.View;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.util.DialogHelper;
import talverix.android.log.LogUtils2;

import java.sql.SQLException;

/**
 * touch listener
 */
class TreeMapTouchListener implements View.OnTouchListener {

    final RenderChannelTreeMapActivity.TreeMapView owner;

    TreeMapTouchListener(final RenderChannelTreeMapActivity.TreeMapView view) {
        owner = view;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Only ACTION_UP acts, so presses and drags do nothing until the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float touchX = event.getX();
            final float touchY = event.getY();
            // Captured before setRoot replaces the root, so the pushed history entry is the level
            // being left.
            final DataNode previous = owner.root;
            // Coordinates are truncated to whole pixels, e.g. 12.8 becomes 12.
            final DataNode clicked = owner.root.findNode((int) touchX, (int) touchY);
            if (clicked.getChildCount() > 0) {
                owner.activity.history.push(previous);
                owner.setRoot(clicked);
            } else {
                DialogHelper.showRenderingToast(owner.getContext());
                final ExtendedResultSet data = clicked.getResultSet();
                final ExtendedResultSet parent = data.getParent();
                // A leaf whose result set has no parent shows the toast and opens nothing.
                if (parent != null) {
                    try {
                        // The parent is moved to the leaf's offset before launching the leaf's
                        // data.
                        parent.absolute(data.getParentOffset());
                        RenderResultSetActivityOfResultSet.launch(owner.activity.activity, data,
                                owner.activity.title);
                    } catch (SQLException exception) {
                        LogUtils2.showError(owner.activity.activity, "onTouch", exception,
                                false);
                    }
                }
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the view receiving the rest
        // of the gesture so ACTION_UP arrives.
        return true;
    }
}
