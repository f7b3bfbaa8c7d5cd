/*
 * Dialog button listener that closes the whole SOAPOlapActivity, not just the dialog, by calling
 * finish() on it.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

/**
 * Listen to dialog on close
 */
class FinishDialogListener implements DialogInterface.OnClickListener {
    final SOAPOlapActivity activity;
    
    FinishDialogListener(SOAPOlapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        activity.finish();
    }
}
