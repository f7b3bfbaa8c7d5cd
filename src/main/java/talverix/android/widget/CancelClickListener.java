/*
 * Dismisses an edit dialog by cancelling it when its button is pressed; the editor reference is
 * only stored.
 */
package talverix.android.widget;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RecordEditor owner;

    CancelClickListener(RecordEditor owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
