/*
 * Dismisses the dialog whose button it handles; the payment keypad uses it for its cancel button.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.DialogInterface;

/**
 * Closes a checkout dialog without doing anything else.
 */
class CartDismissListener implements DialogInterface.OnClickListener
  {
  final CartCheckoutActivity activity;

  CartDismissListener(CartCheckoutActivity activity)
    {
    this.activity = activity;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    dialog.dismiss();
    }
  }
