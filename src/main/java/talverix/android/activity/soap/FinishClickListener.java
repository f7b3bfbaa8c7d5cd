/*
 * Dialog handler that cancels the dialog and reports a successful result, finishing the screen
 * only once finishDone is set.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final SOAPAPPGetSyncTables tables;

    FinishClickListener(SOAPAPPGetSyncTables tables) {
        this.tables = tables;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // The result is set before the finishDone check, so it is in place even while the screen
        // stays open.
        tables.setResult( Activity.RESULT_OK );
        if ( tables.finishDone ) {
            tables.finish();
        }
    }
}
