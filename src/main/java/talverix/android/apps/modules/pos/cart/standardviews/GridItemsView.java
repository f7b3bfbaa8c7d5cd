/*
 * Grid of article items; as an ItemViewFactory, it makes the adapter build compact item views
 * showing the price, sized by the width and height passed in.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.items.CartItemStyle;
import talverix.android.apps.modules.pos.cart.sharedviews.CartItemView;

public class GridItemsView extends GridView implements ItemViewFactory
{
    public GridItemsView(Context activity)
    {
        super(activity);
    }

    /**
     * creates a compact item view with price.
     */
    @Override
    public View createItemView(CartActivity activity, int width, int height)
    {
        return new CartItemView(activity, CartItemStyle.STD_ITEM_COMPACT_PRICE,width,height);
    }
}
