/*
 * Turns a tap on a payment method into a keypad dialog. onItemClick builds a KeypadView for the
 * tapped CartItem, wires OK to AmountOkListener and wires Cancel to CartDismissListener.
 * AmountOkListener reads the keypad display and adds a payment line to the shared
 * PaymentLinesAdapter, so cancelling leaves the payments unchanged.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.payment.CartItem;
import talverix.android.apps.modules.pos.cart.payment.KeypadView;
import talverix.android.apps.modules.pos.cart.payment.PaymentLinesAdapter;

/**
 * A tap on a payment method of the checkout gallery opens the keypad; OK adds the typed amount
 * as a payment line of that method.
 */
class CartItemClickListener implements AdapterView.OnItemClickListener
  {
  final CartCheckoutActivity activity;
  final PaymentLinesAdapter paymentLines;

  CartItemClickListener(CartCheckoutActivity activity, PaymentLinesAdapter paymentLines)
    {
    this.activity = activity;
    this.paymentLines = paymentLines;
    }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id)
    {
    // The item at the tapped position is cast to CartItem, so the gallery's adapter has to supply
    // CartItems or a ClassCastException is thrown.
    CartItem method = (CartItem) parent.getItemAtPosition(position);
    KeypadView keypad = new KeypadView(activity, method, true);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(keypad);
    // The listener keeps the keypad's display field itself, so it reads the text shown when OK is
    // pressed, not when the dialog is built.
    builder.setPositiveButton(DICConfig.getLabel("action_ok"), new AmountOkListener(keypad.getKeyPadDisplay(), method));
    builder.setNegativeButton(DICConfig.getLabel("action_cancel"), new CartDismissListener(activity));
    builder.create().show();
    }

  /**
   * Adds the keypad amount; the keypad writes ',' as the decimal separator.
   */
  class AmountOkListener implements DialogInterface.OnClickListener
    {
    final EditText display;
    final CartItem method;

    AmountOkListener(EditText display, CartItem method)
      {
      this.display = display;
      this.method = method;
      }

    @Override
    public void onClick(DialogInterface dialog, int which)
      {
      String text = display.getText().toString().trim();
      // A blank amount adds nothing.
      if (text.length() == 0) return;
      try
        {
        // For example, "12,50" becomes "12.50" and adds 12.5. Text that still does not parse, such
        // as "1,2,3", throws a NumberFormatException, which is caught below and shown in an error
        // dialog.
        paymentLines.addPayment(Double.parseDouble(text.replace(',', '.')), method);
        }
      catch (Exception e)
        {
        LogUtils.showErrorDialog(activity, "addPayment", e, false);
        }
      }
    }
  }
