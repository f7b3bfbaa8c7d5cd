/*
 * Handles the button of a password prompt. It compares the value typed into a PasswordField with
 * the connection's stored password through PasswordField.matchesPassword. On a match it runs the
 * supplied onSuccess action; otherwise it shows a wrong-password alert.
 */
package talverix.android.activity.connections;

import android.app.AlertDialog;
import android.content.DialogInterface;

import talverix.android.market.R;
import talverix.android.util.form.PasswordField;

class PasswordCheckListener implements DialogInterface.OnClickListener {
  final ConnectionsActivity activity;
  final PasswordField       passwordHolder;
  final ConnectionInfo      connection;
  final Runnable            onSuccess;

  PasswordCheckListener(ConnectionsActivity activity, PasswordField passwordHolder, ConnectionInfo connection, Runnable onSuccess) {
    this.activity = activity;
    this.passwordHolder = passwordHolder;
    this.connection = connection;
    this.onSuccess = onSuccess;
  }

  @Override
  public void onClick(DialogInterface di, int i) {
    if (PasswordField.matchesPassword(passwordHolder.getValue(),connection.getPassword())) {
      // onSuccess runs before the dialog is dismissed, so its work starts while the password
      // dialog is still showing.
      onSuccess.run();
      di.dismiss();
    } else {
      di.dismiss();

      // The warning has no buttons; because it is cancelable, the back key closes it.
      new AlertDialog.Builder(activity)
        .setIcon(R.drawable.ic_connections_warning)
        .setMessage("Wrong password")
        .setCancelable(true)
        .show();
    }
  }
}
