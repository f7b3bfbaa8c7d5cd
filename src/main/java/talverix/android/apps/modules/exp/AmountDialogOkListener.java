/*
 * Applies the number typed on the amount keypad to the add-expense screen when OK is clicked. The
 * text is parsed with SQLBean's number format, shown with two decimals and the currency symbol,
 * and stored as the activity's amount.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;
import android.widget.EditText;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

class AmountDialogOkListener implements DialogInterface.OnClickListener {

    final ExpenseAmountClickListener owner;
    final EditText amountField;

    AmountDialogOkListener(ExpenseAmountClickListener owner, EditText amountField) {
        this.owner = owner;
        this.amountField = amountField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            String amountStr = amountField.getText().toString().trim();
            // A blank or all-space field leaves the shown text and the stored amount as they were.
            if (amountStr.length() > 0) {
                // Text the format cannot parse throws, and the catch then reports it without
                // touching the amount.
                double amount =
                        SQLBean.getNumberFormat()
                                .parse(amountStr).doubleValue();
                // Rounding affects only the display: 7.5 shows as "7.50", while amount keeps 7.5.
                String strAmount = String.format("%.2f", amount);
                owner.activity.amountText.setText(strAmount + " " + owner.activity.currencySymbol);
                owner.activity.amount = amount;
            }
        } catch (final Exception ex) {
            LogUtils.showErrorDialog(owner.activity.activity, "onClick", ex,
                    false);
        }
    }
}
