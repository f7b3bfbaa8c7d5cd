package talverix.android.apps.modules.pos.cart.standardviews;

import android.view.View;

import talverix.android.apps.modules.pos.cart.CartActivity;

/**
 * CartArticleAdapter.newView requires its parent view to implement this.
 */
public interface ItemViewFactory
{
    /**
     * creates an itemview that will be used in the grid.
     * @param width the view width
     * @param height the view height.
     *
     * @return the item view.
     */
    View createItemView(CartActivity activity, int width, int height);
}
