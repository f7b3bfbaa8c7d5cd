/*
 * Puts the shared print format into gift-ticket mode, formats the whole ticket into the activity's
 * print holder and sends the resulting PCL text to printContent. Any failure is shown in an error
 * dialog.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartPrintFormat;

/**
 * Prints the whole ticket once as a gift ticket (no prices).
 */
class GiftPrintListener implements DialogInterface.OnClickListener
  {
  final CartCheckoutActivity activity;

  GiftPrintListener(CartCheckoutActivity activity)
    {
    this.activity = activity;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    try
      {
      CartPrintFormat format = activity.printFormat;
      // Gift mode stays set on the shared format after this call.
      format.setGiftMode(CartPrintFormat.GIFT_TICKET);
      format.format(activity.printHolder);
      activity.printContent(activity.printHolder.getAsPCL().toString(), 1);
      }
    catch (Exception e)
      {
      LogUtils.showErrorDialog(activity, "Gift print", e, false);
      }
    }
  }
