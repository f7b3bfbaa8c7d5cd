/*
 * Has an empty click handler, so choosing this dialog button leaves both the expense and the
 * activity as they are.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final AddExpenseActivity activity;

    DeleteCancelListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
