/*
 * Handles a tap on a connection row. In demo mode the row becomes the default and the list closes
 * at once, with no password check. Otherwise, after runAfterPasswordCheck, a lone connection opens
 * in the editor, while with several connections the tapped one becomes the default and the
 * activity finishes. Errors raised while starting either path are shown to the user.
 */
package talverix.android.activity.connections;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.demo.DemoUtils;
import talverix.android.log.LogUtils2;

class ConnectionItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ConnectionsActivity activity;
    ConnectionItemClickListener(ConnectionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        if (DemoUtils.isEnabled()) {
            activity.adapter.getConnectionAt(pos).setAsDefault(activity.database);
            activity.finish();
        } else {
            try {

                if (activity.adapter.getCount() == 1) {
                    activity.runAfterPasswordCheck(activity.adapter.getConnectionAt(pos).getRowId(), new EditConnectionRunnable(this, pos));
                } else {
                    activity.runAfterPasswordCheck(activity.adapter.getConnectionAt(pos).getRowId(), new EditAndFinishRunnable(this, pos));
                }
            } catch (Exception ex) {
                LogUtils2.showError(activity, "Error editing connection", ex);
            }
        }
    }
}
