/*
 * Dialog click handler with an empty body: clicking changes no activity field and no stored data.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final AddExpenseActivity activity;

    DialogDismissListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
