/*
 * Dialog button handler with an empty body, for buttons that need no action beyond the dialog's
 * own closing.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final SOAPAPPGetSyncTables tables;

    EmptyDialogClickListener(SOAPAPPGetSyncTables tables) {
        this.tables = tables;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // empty
    }

}
