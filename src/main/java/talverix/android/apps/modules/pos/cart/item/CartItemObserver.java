/*
 * Reacts to changes in the item adapter's data: if there are rows but none is selected it shows
 * the item at list position 1, and once the adapter is empty it hides the detail panes.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.database.DataSetObserver;

class CartItemObserver extends DataSetObserver
{
    final CartItemView itemView;

    CartItemObserver(CartItemView itemView)
    {
        this.itemView = itemView;
    }

    @Override
    public void onChanged()
    {
        if (itemView.adapter.getSelectedPosition() == -1 && itemView.adapter.getCount() > 0) {
            itemView.showItem(1);
        } else {
            if (itemView.adapter.getCount() == 0)
                itemView.hideDetails();
        }
    }
}
