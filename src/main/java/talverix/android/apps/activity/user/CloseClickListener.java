/*
 * Click listener that hands every tap on its view to the owning UserControlActivity's
 * showImageActionDialog.
 */
package talverix.android.apps.activity.user;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final UserControlActivity activity;

    CloseClickListener(UserControlActivity owner) {
        activity    = owner;
    }

    @Override
    public void onClick(View v) {
        activity.showImageActionDialog();
    }
}
