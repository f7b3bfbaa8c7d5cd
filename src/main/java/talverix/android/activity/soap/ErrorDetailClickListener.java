/*
 * View click handler for a table sync row that shows the row's stored error, or else its log text,
 * in a dialog titled with the table name.
 */
package talverix.android.activity.soap;

import android.view.View;

import talverix.android.log.LogUtils2;

class ErrorDetailClickListener implements View.OnClickListener {

    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final SOAPAPPGetSyncTables tables;

    ErrorDetailClickListener(SOAPAPPGetSyncTables.TableSyncItem holder, SOAPAPPGetSyncTables tables) {
        this.holder = holder;
        this.tables = tables;
    }

    @Override
    public void onClick(View v) {
        // A non-null error takes precedence, so the log appears only for rows without an error.
        if (holder.error != null) {
            LogUtils2.showError(tables.activity, holder.tableName, holder.error, false);
        } else {
            LogUtils2.showTextDialog(tables.activity, holder.tableName, holder.log.toString());
        }
    }

}
