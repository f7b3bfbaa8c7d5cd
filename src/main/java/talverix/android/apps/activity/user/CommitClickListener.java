/*
 * Saves the owner's edit form and then closes the activity when its view is clicked.
 */
package talverix.android.apps.activity.user;

import android.view.View;

import talverix.android.apps.log.LogUtils;

class CommitClickListener implements View.OnClickListener {

    final UserControlActivity activity;
    CommitClickListener(UserControlActivity owner) {
        activity    = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            // finish runs only after commit returns, so a failed write leaves the screen open and
            // shows the error dialog instead.
            activity.editForm.commit();
            activity.finish();
        } catch (Exception e) {
            LogUtils.showErrorDialog(activity, "Error writing user control event", e, true);
        }
    }
}
