/*
 * Handles a tap on the quantity picker's add button by asking the item view to put the picked
 * quantity on the ticket. Any exception that escapes is shown in an error dialog on the activity
 * instead of propagating out of the click handler.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.app.Activity;
import android.view.View;

import talverix.android.apps.log.LogUtils;

class AddClickListener implements android.view.View.OnClickListener
{
    final QuantityPicker quantityPicker;
    final CartItemView   itemView;
    final Activity       activity;

    AddClickListener(QuantityPicker quantityPicker, CartItemView itemView, Activity activity)
    {
        this.quantityPicker = quantityPicker;
        this.itemView = itemView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        try {
            itemView.addToTicket();
        } catch (Exception e) {
            LogUtils.showErrorDialog(activity, "Unable to add selected quantity", e, false);
        }
    }
}
