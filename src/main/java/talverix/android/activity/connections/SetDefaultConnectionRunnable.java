/*
 * Marks the connection at a list position as the default in the database, then requeries the
 * adapter's cursor so rows rebind with the updated connection_is_default flag.
 */
package talverix.android.activity.connections;

class SetDefaultConnectionRunnable implements Runnable {
  final ConnectionsActivity activity;
  final int                 position;

  SetDefaultConnectionRunnable(ConnectionsActivity activity, int position) {
    this.activity = activity;
    this.position = position;
  }

  @Override
  public void run() {
    activity.adapter.getConnectionAt(position).setAsDefault(activity.database);
    activity.adapter.getCursor().requery();
  }
}
