/*
 * Asks the user to confirm deleting the connection at a list position, with the alert titled by
 * that connection's title. The yes button gets a DeleteClickListener, which reads the activity and
 * position back from this runnable.
 */
package talverix.android.activity.connections;

import android.app.AlertDialog;

import talverix.android.market.R;

class ConfirmDeleteRunnable implements Runnable {
  final ConnectionsActivity activity;
  final int                 position;

  ConfirmDeleteRunnable(ConnectionsActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    new AlertDialog.Builder(activity.activity)
      .setIcon(android.R.drawable.ic_dialog_alert)
      .setTitle(activity.adapter.getConnectionAt(position).getTitle())
      .setMessage(R.string.action_delete_confirm)
      .setPositiveButton(R.string.action_yes, new DeleteClickListener(this))
      .setNegativeButton(R.string.action_no, null).show();
  }
}
