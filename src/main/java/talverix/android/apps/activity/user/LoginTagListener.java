/*
 * Text callback that passes the text collected by the login screen's hidden tag field to
 * startFastLogin as a plain string.
 */
package talverix.android.apps.activity.user;

import android.widget.TextView;

import talverix.android.apps.util.TextCallback;

class LoginTagListener implements TextCallback {
    final UserLoginActivity activity;

    LoginTagListener(UserLoginActivity owner) {

        activity = owner;
    }

    @Override
    public void onTextReady(TextView textView, CharSequence editable) {
        activity.startFastLogin(editable.toString());
    }
}
