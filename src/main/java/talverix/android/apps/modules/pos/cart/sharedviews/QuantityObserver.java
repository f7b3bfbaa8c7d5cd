package talverix.android.apps.modules.pos.cart.sharedviews;

import talverix.android.apps.log.LogUtils;

import java.sql.SQLException;
import java.util.Observable;
import java.util.Observer;

/**
 * Keeps the units text in step with the ticket while the view is attached.
 */
class QuantityObserver implements Observer {

    final CartItemView cartItem;

    /**
     *
     * Updates the units view when the ticket changes
     *
     * @param cartItem - view whose units are shown
     */
    QuantityObserver(CartItemView cartItem) {

        this.cartItem =cartItem;

    }


    /**
     * Rebind to data
     */
    @Override
    public void update(Observable observable, Object data) {

        // The tag holds the item code that bind() set.
        String itemCode = (String)cartItem.getTag();

        try {

            int units = cartItem.itemDataHandler.getPurchased(itemCode);

            // unitsView exists because this observer is created only when units are shown.
            cartItem.unitsView.setText(String.valueOf(units));

        } catch (RuntimeException e) {

             LogUtils.showErrorDialog(cartItem.activity, "Could not update article quantity", e, false);

        }
    }
}
