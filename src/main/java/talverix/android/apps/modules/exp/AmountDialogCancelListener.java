/*
 * Does nothing when its dialog button is clicked, so the amount stays as it was and the activity
 * is left unchanged.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;

class AmountDialogCancelListener implements DialogInterface.OnClickListener {

    final ExpenseAmountClickListener owner;

    AmountDialogCancelListener(ExpenseAmountClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing.
    }
}
