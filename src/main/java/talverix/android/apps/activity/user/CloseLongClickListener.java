/*
 * Long-click listener that opens the owner's showImageActionDialog and returns false, so the
 * framework treats the long press as not consumed by it.
 */
package talverix.android.apps.activity.user;

import android.view.View;

class CloseLongClickListener implements View.OnLongClickListener {
    final UserControlActivity activity;

    CloseLongClickListener(UserControlActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showImageActionDialog();

        return false;
    }
}
