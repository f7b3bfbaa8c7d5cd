/*
 * Closes the dialog whose button was clicked, whatever the button index, and does nothing else.
 */
package talverix.android.apps.modules.pos.items;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener
{
    final PosItemsFragment fragment;

    DialogDismissListener(PosItemsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // close
        dialog.dismiss();
    }
}
