/*
 * Puts one table row into the success state after a sync. It clears any earlier error and sets the
 * ok icon. It then writes a status line built from the upload, delete and download counters or,
 * when nothing moved, from whether the table was created.
 */
package talverix.android.activity.soap;

import talverix.android.market.R;

class SyncSuccessRunnable implements Runnable{
    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final String elapsed;

    SyncSuccessRunnable(SOAPAPPGetSyncTables.TableSyncItem holder, String elapsed) {
        this.holder = holder;
        this.elapsed = elapsed;
    }

    @Override
    public void run() {

        // Status 0 with a null error marks success and keeps the detail handler from showing a
        // stale error.
        holder.status = 0;
        holder.error = null;
        holder.statusIcon.setIcon(R.drawable.ic_list_sqlite_sync_status_ok);

        // check what happened
        if (holder.uploaded + holder.deleted + holder.downloaded > 0) {
            // some data was processed
            int total = holder.uploaded + holder.deleted + holder.downloaded;
            StringBuffer sb = new StringBuffer();
            // Example: 3 uploaded, 0 deleted and 5 downloaded with elapsed "2s" gives "8 row(s)
            // processed in 2s, 3 row(s) uploaded, 5 row(s) downloaded"; counters of zero are left
            // out.
            sb.append(total + " row(s) processed in " + elapsed);
            if (holder.uploaded > 0) {
                sb.append(", " + holder.uploaded + " row(s) uploaded");
            }
            if (holder.deleted > 0) {
                sb.append(", " + holder.deleted + " row(s) deleted");
            }
            if (holder.downloaded > 0) {
                sb.append(", " + holder.downloaded + " row(s) downloaded");
            }
            holder.statusText.setText(sb.toString());
            // stop task indeterminate
            if (holder.progressBar.isIndeterminate()) {
                holder.progressBar.setIndeterminate(false);
            }
        } else {
            // stop task indeterminate
            if (holder.progressBar.isIndeterminate()) {
                holder.progressBar.setIndeterminate(false);
            }
            // Max is set to 100 so that the fixed values below read as a full or an empty bar.
            holder.progressBar.setMax(100);
            // With no rows moved, a newly created table shows a full bar and a created message;
            // any other table shows an empty bar.
            if (holder.created) {
                holder.progressBar.setProgress(100);
                holder.statusText.setText("Table " + holder.tableName
                        + " created");
            } else {
                holder.progressBar.setProgress(0);
                holder.statusText.setText("No rows to process");
            }
        }
    }
}
