/*
 * Applies an amount typed into an EditText to the add-expense activity when a dialog button is
 * clicked. Blank input is ignored. Otherwise the parsed number is stored in amount and shown with
 * two decimals and the currency symbol.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;
import android.widget.EditText;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

class ExpenseAmountConfirmListener implements DialogInterface.OnClickListener {

    final AddExpenseActivity owner;
    final EditText amountField;

    ExpenseAmountConfirmListener(AddExpenseActivity activity, EditText amountField) {
        this.owner = activity;
        this.amountField = amountField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String amountStr = amountField.getText().toString().trim();
            if (amountStr.length() > 0) {
                // Parsing follows SQLBean's number format. Text it rejects throws and is reported
                // through LogUtils, and the amount keeps its old value.
                double amount = SQLBean.getNumberFormat().parse(amountStr).doubleValue();
                // Only the display is rounded: 3.456 shows as "3.46", while amount keeps 3.456.
                String strAmount = String.format("%.2f", amount);
                owner.amountText.setText(strAmount + " " + owner.currencySymbol);
                owner.amount = amount;
            }
        } catch (final Exception ex) {
            LogUtils.showErrorDialog(owner.activity, "onClick", ex, false);
        }
    }
}
