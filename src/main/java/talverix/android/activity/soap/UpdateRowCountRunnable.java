/*
 * Shows a table row's local row count with the info icon.
 */
package talverix.android.activity.soap;

import talverix.android.market.R;

class UpdateRowCountRunnable implements Runnable {
    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final SOAPAPPGetSyncTables tables;
    final int rowCount;

    UpdateRowCountRunnable(SOAPAPPGetSyncTables.TableSyncItem holder, SOAPAPPGetSyncTables tables, int rowCount) {
        this.holder = holder;
        this.tables = tables;
        this.rowCount = rowCount;
    }

    @Override
    public void run() {
        holder.statusIcon.setIcon( R.drawable.ic_list_sqlite_sync_status_info );
        // A negative count means the table is absent locally: -1 shows "table not in local db" and
        // 0 shows "0 row(s) in local db".
        holder.statusText.setText( rowCount < 0  ? "table not in local db" : rowCount + " row(s) in local db" );
    }
}
