/*
 * Opens a keypad dialog for the expense amount when its view is clicked. A KeypadView supplies the
 * input. Its display field is handed to AmountDialogOkListener, which parses it into the
 * activity's amount, while AmountDialogCancelListener keeps the old value. Once the dialog is
 * showing, both of its buttons are restyled with large white text, padding and tinted backgrounds.
 */
package talverix.android.apps.modules.exp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.modules.pos.cart.payment.CartItem;
import talverix.android.apps.modules.pos.cart.payment.KeypadView;

class ExpenseAmountClickListener implements View.OnClickListener {

    final AddExpenseActivity activity;

    ExpenseAmountClickListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // KeypadView is built around a CartItem, so each click makes a new "CASH" item for this
        // dialog.
        CartItem cartItem = new CartItem("CASH", "", 0,
                null);
        KeypadView keypadView =
                new KeypadView(activity.activity, cartItem, true);
        // The OK listener reads this field when pressed, so whatever the keypad shows at that
        // moment becomes the amount.
        final EditText keyPadDisplay = keypadView.getKeyPadDisplay();

        AlertDialog.Builder builder =
                new AlertDialog.Builder(activity.activity);
        builder.setView(keypadView);
        builder.setPositiveButton(DICConfig.getLabel("action_ok"),
                new AmountDialogOkListener(this,
                        keyPadDisplay));
        builder.setNegativeButton(DICConfig.getLabel("action_cancel"),
                new AmountDialogCancelListener(this));
        AlertDialog dialog = builder.create();
        // Styling comes after show() because AlertDialog sets up its buttons when first shown;
        // before that getButton can return null.
        dialog.show();

        // 10 dp converted to pixels for this screen's density, for example 20 px at density 2.0,
        // used as padding on every side of both buttons.
        int pixels =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10, activity.activity.getResources().getDisplayMetrics());

        // The positive (OK) button gets white 30 sp text on btn_light.
        Button buttonNeutral = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonNeutral.setTextColor(Color.WHITE);
        buttonNeutral.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        buttonNeutral.setPadding(pixels, pixels, pixels, pixels);
        buttonNeutral.setBackgroundResource(R.drawable.btn_light);
        // MULTIPLY scales the drawable's pixels by dialog_ok_button, so its light areas take on
        // that colour.
        buttonNeutral.getBackground()
                .setColorFilter(activity.activity.getResources()
                        .getColor(R.color.dialog_ok_button),
                        PorterDuff.Mode.MULTIPLY);

        // The negative button gets the same style, tinted with dialog_cancel_button instead.
        Button buttonNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        buttonNegative.setTextColor(Color.WHITE);
        buttonNegative.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        buttonNegative.setPadding(pixels, pixels, pixels, pixels);
        buttonNegative.setBackgroundResource(R.drawable.btn_light);
        buttonNegative.getBackground()
                .setColorFilter(activity.activity.getResources()
                        .getColor(R.color.dialog_cancel_button),
                        PorterDuff.Mode.MULTIPLY);
    }
}
