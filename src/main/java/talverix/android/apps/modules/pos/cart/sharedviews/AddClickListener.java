/*
 * Click handler for a cart row's add button: it adds the article found by the adapter's item code
 * at the row position captured when the listener was made to the activity's ticket, then refreshes
 * the list, and any exception is shown in an error dialog.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.app.Activity;
import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;

class AddClickListener implements View.OnClickListener {

    /**
     * Row view that owns the listener; it gives access to the activity's ticket object and the
     * context for error dialogs.
     */
    final CartItemView cartItem;
    final CartCursorAdapter adapter;
    /**
     * Adapter position of the row when bindControls made this listener.
     */
    final int position;

    /**
     *
     * Handles add button clicks
     */
    AddClickListener(CartItemView cartItemView, CartCursorAdapter adapter, int position){

        this.cartItem =cartItemView;

        this.adapter=adapter;
        this.position=position;
    }

    @Override
    public void onClick(View view) {

        try {

            // Insert into the ticket
            cartItem.activity.getTicketObject().addArticle(adapter.getItemCode(position),false);

            // Refreshes all rows so unit counts reflect the changed ticket.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {

            LogUtils.showErrorDialog((Activity)cartItem.getContext(), "handling insert of article",e,false);

        }
    }
}
