/*
 * Dialog click listener that starts the app chosen from a list of crop app entries.
 */
package talverix.android.apps.activity.user;

import android.content.DialogInterface;

import java.util.ArrayList;

// Lanza la aplicacion seleccionada de la lista

class UserSelectListener implements DialogInterface.OnClickListener {
    final UserControlActivity activity;
    final ArrayList           intents;

    UserSelectListener (UserControlActivity owner, ArrayList items) {
        this.activity   = owner;
        this.intents    = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked position indexes the list directly, so it must hold CropAppItem objects in
        // the same order as the dialog rows; any other element type throws ClassCastException.
        UserControlActivity.CropAppItem item = (UserControlActivity.CropAppItem)intents.get(i);
        // Request code 2 differs from the codes 1 and 3 used by ImageSourceDialogListener, so the
        // owner can tell the results apart.
        activity.startActivityForResult(item.intent, 2);
    }
}
