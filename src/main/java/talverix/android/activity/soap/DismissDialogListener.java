/*
 * Dialog button listener for a favorite row that only cancels the dialog.
 */
package talverix.android.activity.soap;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final SOAPOlapHistoryActivity.FavoriteRow holder;

    DismissDialogListener(SOAPOlapHistoryActivity.FavoriteRow holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        dialog.cancel();
    }
}
