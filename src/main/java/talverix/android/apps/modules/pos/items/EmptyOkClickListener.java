/*
 * OK button handler for the missing-fields alert. onClick does nothing, so the button only closes
 * the alert.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;

class EmptyOkClickListener implements
        DialogInterface.OnClickListener {
    final ItemEditFragment fragment;

    EmptyOkClickListener(ItemEditFragment fragment) {
        this.fragment = fragment;

    }

    public void onClick(DialogInterface dialog, int id) {

    }
}
