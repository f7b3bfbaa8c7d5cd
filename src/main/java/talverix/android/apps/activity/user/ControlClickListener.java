/*
 * Click listener that forwards every tap on its view to the owner's showImageActionDialog.
 */
package talverix.android.apps.activity.user;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
    final UserControlActivity activity;

    ControlClickListener(UserControlActivity owner) {
        activity = owner;
    }

    @Override
    public void onClick(View v) {
        activity.showImageActionDialog();
    }
}
