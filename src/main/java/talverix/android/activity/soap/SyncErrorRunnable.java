/*
 * Puts one table row's holder and widgets into the error state after a failed sync. It touches
 * views, so it must run on the UI thread.
 */
package talverix.android.activity.soap;

import talverix.android.market.R;

class SyncErrorRunnable implements Runnable{
    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final Throwable error;

    SyncErrorRunnable(SOAPAPPGetSyncTables.TableSyncItem holder, Throwable error) {
        this.holder = holder;
        this.error = error;
    }

    @Override
    public void run() {
        // update holder
        holder.status = 1;
        // The stored error is what the error detail handler shows when the row is tapped.
        holder.error = error;
        holder.statusIcon.setIcon(R.drawable.ic_list_sqlite_sync_status_error);
        holder.statusText.setText(error.toString());
        // stop task indeterminate
        holder.progressBar.setIndeterminate(false);
        // Progress goes to 0 after the bar leaves indeterminate mode, so a failed table never
        // looks partly done.
        holder.progressBar.setProgress( 0 );
    }
}
