/*
 * Dialog button listener that only cancels the dialog it belongs to. It does not act on the
 * SOAPOlapActivity it holds.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Listen to a cancel dialog click
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    final SOAPOlapActivity activity;
    
    CancelDialogListener(SOAPOlapActivity activity) {
        this.activity=activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog,int which) {
        dialog.cancel();
    }
}
