/*
 * Deferred action for a row tap when several connections exist: marks the tapped connection as the
 * default and closes the list, whose finish reports result 10.
 */
package talverix.android.activity.connections;

class EditAndFinishRunnable implements Runnable {
    final ConnectionItemClickListener parent;
    final int position;
    EditAndFinishRunnable(ConnectionItemClickListener connectionItemClickListener, int pos) {
        this.parent = connectionItemClickListener;
        this.position = pos;
    }

    @Override
    public void run() {
        parent.activity.adapter.getConnectionAt(position).setAsDefault(parent.activity.database);
        parent.activity.finish();
    }
}
