package talverix.android.olap.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Marks the next cube selection as the user's own, so that it clears the current query.
 */
class OlapSelectorTouchListener implements View.OnTouchListener {
    final OlapSelectorFragment owner;
    OlapSelectorTouchListener(OlapSelectorFragment _owner) {
        owner=_owner;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        owner.cubeTouched=true;
        return false;
    }
}
