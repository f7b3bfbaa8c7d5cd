/*
 * Deferred edit action that opens the edit dialog for the connection at a list position, run by
 * the activity once any required password check has passed.
 */
package talverix.android.activity.connections;

class ConnectionActionRunnable implements Runnable {
    final ConnectionsActivity activity;
    final int position;
    ConnectionActionRunnable(ConnectionsActivity a, int position) {
        this.activity = a;
        this.position = position;
    }

    @Override
    public void run() {
        activity.adapter.getConnectionAt(position).showDialog(activity.activity, activity.database, activity.adapter);
    }
}
