/*
 * Runnable that moves input focus to one EditText; buildLayout posts it with a delay to focus the
 * hidden tag catcher.
 */
package talverix.android.apps.activity.user;

import android.widget.EditText;

class FocusRunnable implements Runnable {
    final UserLoginActivity activity;
    final EditText view;

    FocusRunnable (UserLoginActivity owner, EditText editText) {
        activity   = owner;
        view        = editText;
    }
    @Override
    public void run() {
        view.requestFocus();
    }
}
