/*
 * Deferred action for a row tap when only one connection exists: opens that connection's edit
 * dialog instead of closing the list.
 */
package talverix.android.activity.connections;

class EditConnectionRunnable implements Runnable {
    final ConnectionItemClickListener parent;
    final int position;
    EditConnectionRunnable(ConnectionItemClickListener connectionItemClickListener, int pos) {
        this.parent = connectionItemClickListener;
        this.position = pos;
    }
    @Override
    public void run() {
        parent.activity.adapter.getConnectionAt(this.position).showDialog(parent.activity.activity, parent.activity.database, parent.activity.adapter);
    }
}
