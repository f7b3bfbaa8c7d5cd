/*
 * Long-click listener that opens the owner's image action dialog; returning false reports the long
 * press as not consumed by this listener.
 */
package talverix.android.apps.activity.user;

import android.view.View;

/** Abre dialogo longpress sobre imagen*/
class ControlLongClickListener implements View.OnLongClickListener {
    final UserControlActivity activity;

    ControlLongClickListener(UserControlActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.showImageActionDialog();
        return false;
    }
}
