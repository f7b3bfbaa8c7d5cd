/*
 * Prints one gift ticket per unit of each ticket line. It queries the ticket's lines by terminal,
 * series and number and puts the shared format into by-line gift mode. For each line it formats
 * the ticket once per unit and collects each PCL text. All texts go to printFiles together, and
 * the cursor is closed whether or not printing fails.
 */
package talverix.android.apps.modules.pos.cart;

import android.content.DialogInterface;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartPrintFormat;

import java.util.ArrayList;

/**
 * Prints one gift ticket per unit sold: each line is printed alone with quantity 1, as many times
 * as its quantity times the EAN's multiplier.
 */
class GiftUnitsPrintListener implements DialogInterface.OnClickListener
  {
  final CartCheckoutActivity activity;

  GiftUnitsPrintListener(CartCheckoutActivity activity)
    {
    this.activity = activity;
    }

  @Override
  public void onClick(DialogInterface dialog, int which)
    {
    Cursor lines = null;
    try
      {
      CartPrintFormat format = activity.printFormat;
      ArrayList<String> contents = new ArrayList<String>();
      lines = Constants.getCartItemsCursor(activity.getContentResolver(), format.getTicketl().getUri(),
          new String[] { format.getTerminal_id(), format.getTicketSerie(), String.valueOf(format.getTicketNumber()) });
      format.setGiftMode(CartPrintFormat.GIFT_BY_LINE);
      while (lines.moveToNext())
        {
        int seqno = lines.getInt(lines.getColumnIndexOrThrow("seqno"));
        // For example, a cantid_1 of 2 with an EAN multiplier of 6 gives 12 formatted tickets for
        // that line, while a product of zero or less gives none.
        int units = lines.getInt(lines.getColumnIndexOrThrow("cantid_1"))
            * activity.getEanMultiplier(lines.getString(lines.getColumnIndexOrThrow("codean")));
        format.setSeqnoToPrint(seqno);
        for (int i = 0; i < units; i++)
          {
          // Each pass formats into the same holder, so its text is taken as a string before the
          // next pass.
          format.format(activity.printHolder);
          contents.add(activity.printHolder.getAsPCL().toString());
          }
        }
      // Nothing is printed when no line yields a unit.
      if (contents.size() > 0)
        activity.printFiles(contents.toArray(new String[contents.size()]), 1);
      }
    catch (Exception e)
      {
      LogUtils.showErrorDialog(activity, "Gift print by units", e, false);
      }
    finally
      {
      if (lines != null) lines.close();
      }
    }
  }
