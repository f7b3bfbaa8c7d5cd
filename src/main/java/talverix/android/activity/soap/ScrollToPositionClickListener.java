/*
 * Dialog handler that cancels the dialog and then smoothly scrolls the sync table list to a row
 * position.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

class ScrollToPositionClickListener implements DialogInterface.OnClickListener {

    final SOAPAPPGetSyncTables tables;
    final int position;

    ScrollToPositionClickListener(SOAPAPPGetSyncTables tables, int position) {
        this.tables = tables;
        this.position = position;
    }

    @Override
    public void onClick( DialogInterface dialog, int id ) {
        dialog.cancel();
        // The position is fixed when the listener is created and is not looked up again at click
        // time.
        tables.listView.smoothScrollToPosition( position );
    }

}
