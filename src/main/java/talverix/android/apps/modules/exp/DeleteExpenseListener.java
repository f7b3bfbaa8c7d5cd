/*
 * Deletes the activity's current expense through the content resolver when the dialog button is
 * clicked, then closes the activity.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;

import talverix.android.apps.Constants;

class DeleteExpenseListener implements DialogInterface.OnClickListener {

    final AddExpenseActivity activity;

    DeleteExpenseListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Rows are matched on expense_number. If no row has that id, nothing is deleted, yet the
        // activity still finishes.
        activity.getContentResolver().delete(
                Constants.TABLE_EXPENSE, "expense_number =?",
                new String[] { String.valueOf(activity.expenseId) });
        activity.finish();
    }
}
