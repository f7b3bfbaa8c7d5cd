/*
 * View click handler that shows a table row's accumulated log text in a dialog titled with the
 * table name.
 */
package talverix.android.activity.soap;

import android.view.View;

import talverix.android.log.LogUtils2;

class ShowMessageClickListener implements View.OnClickListener {
    final SOAPAPPGetSyncTables.TableSyncItem holder;
    final SOAPAPPGetSyncTables tables;

    ShowMessageClickListener(SOAPAPPGetSyncTables.TableSyncItem holder, SOAPAPPGetSyncTables tables) {
        this.holder = holder;
        this.tables = tables;
    }

    @Override
    public void onClick(View v) {
        // An empty log opens nothing, so tapping a row with no messages has no visible effect.
        if (holder.log.length() > 0) {
            LogUtils2.showTextDialog(tables.activity, holder.tableName, holder.log.toString());
        }
    }
}
