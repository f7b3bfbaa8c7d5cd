/*
 * Cancel button handler for the image-source dialog: clicking it only cancels the dialog and
 * leaves the item image unchanged.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;

class CancelClickListener implements
DialogInterface.OnClickListener {
    final ImageSourceLongClickListener owner;

    CancelClickListener(ImageSourceLongClickListener owner) {
        this.owner = owner;

    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
