/*
 * Click handler for a cart row's delete button. When the stored item code shows more than zero
 * purchased units, it removes the article at the captured adapter position from the ticket and
 * refreshes the list; with zero units a click does nothing. Any exception goes to an error dialog.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.app.Activity;
import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;

class DeleteClickListener implements View.OnClickListener {

    /**
     * Code bound to the row when bindControls made this listener; used for the purchased-units
     * check.
     */
    final String itemCode;
    final CartItemView cartItem;
    final CartCursorAdapter adapter;
    final int position;

    /**
     * Handles delete button clicks
     */
    DeleteClickListener(CartItemView cartItemView, String itemCode, CartCursorAdapter adapter, int position){

        this.cartItem =cartItemView;
        this.itemCode=itemCode;

        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View view) {

                    try {

                        // The check uses the stored code while the removal looks the code up by
                        // position; both came from the same bind of the row.
                        if (cartItem.itemDataHandler.getPurchased(itemCode) > 0) {

                            // Remove one unit of the article from the ticket
                            cartItem.activity.getTicketObject().removeArticle(adapter.getItemCode(position), false);

                            adapter.notifyDataSetChanged();

                        }

                    } catch (Exception e) {

                        LogUtils.showErrorDialog((Activity) cartItem.getContext(), "handling delete of article", e, false);

                    }

    }
}
