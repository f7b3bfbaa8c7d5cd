/*
 * Dialog handler that stops a running sync on the user's request by setting the shared cancelled
 * flag and asking the controller to cancel the process.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

class CancelOperationClickListener implements DialogInterface.OnClickListener {
    final SOAPAPPGetSyncTables tables;

    CancelOperationClickListener(SOAPAPPGetSyncTables tables) {
        this.tables = tables;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The flag check means only the first tap reaches cancelProcess; later taps do nothing.
        if ( !tables.cancelled ) {
            tables.cancelled = true;
            tables.getController().cancelProcess( "Operation cancelled by user" );
        }
    }
}
