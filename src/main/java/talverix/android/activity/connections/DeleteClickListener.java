/*
 * Handles the yes button of the delete dialog: it deletes the connection at the position stored in
 * the ConfirmDeleteRunnable, then requeries the cursor so the list drops the row.
 */
package talverix.android.activity.connections;

import android.content.DialogInterface;

import talverix.android.log.LogUtils2;

class DeleteClickListener implements DialogInterface.OnClickListener {
  final ConfirmDeleteRunnable parent;

  DeleteClickListener(ConfirmDeleteRunnable parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface di, int i) {
    try {
      parent.activity.adapter.getConnectionAt(parent.position).delete(parent.activity.database);
      parent.activity.adapter.getCursor().requery();
    } catch (Exception e) {
      // Any failure in the delete or the requery is reported through LogUtils2 rather than thrown
      // out of the click.
      LogUtils2.showError(parent.activity.activity, "onClick", e);
    }
  }
}
