/*
 * Dialog button listener that calls reload() on the owning SOAPOlapActivity.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

class ReloadDialogListener implements DialogInterface.OnClickListener {
    final SOAPOlapActivity activity;

    ReloadDialogListener(SOAPOlapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,int which) {
        activity.reload();
    }
}
