package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.Activity;
import android.view.View;

import talverix.android.apps.log.LogUtils;

/**
 * Delete image of a cart row: takes one unit off the line, and the line goes when none is left.
 */
class CartRowDeleteListener implements View.OnClickListener
{
    final StandardStyleCartAdapter adapter;
    final int lineId;

    CartRowDeleteListener(StandardStyleCartAdapter adapter, int lineId)
    {
        this.adapter = adapter;
        this.lineId = lineId;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // removeLine refreshes the totals and, through them, the cart list.
            StandardStyleCartAdapter.sharedTicket.removeLine(lineId);
        }
        catch (Exception e)
        {
            LogUtils.showErrorDialog((Activity) v.getContext(), "handling delete of line", e, false);
        }
    }
}
