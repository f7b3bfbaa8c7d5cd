/*
 * Gallery that shows the activity's article adapter as compact vertical items and, on an editable
 * cart, adds an article to the ticket on long click.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.graphics.Color;
import android.view.View;
import android.widget.Gallery;

import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.items.CartItemStyle;
import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;
import talverix.android.apps.modules.pos.cart.sharedviews.CartItemView;

public class GalleryItemsView extends Gallery implements ItemViewFactory
{

    public GalleryItemsView(StandardStyleCartActivity activity,int selectPosition)
    {
        super(activity);
        this.setBackgroundColor(Color.BLACK);
        this.setSpacing(100);
		this.setAnimationDuration(500);
		// Selection callbacks are held back until a fling comes to rest.
		this.setCallbackDuringFling(false);

        setAdapter(activity.getGarticulAdapter());
        // The adapter is set first, so selectPosition refers to its rows.
        this.setSelection(selectPosition, true);

		if (activity.isEditable())
		{
			this.setOnItemLongClickListener(new ItemLongClickListener(this,activity));
		}
    }

    /**
     * creates a compact full vertical item view.
     */
    @Override
    public View createItemView(CartActivity activity, int width, int height)
    {
        return new CartItemView(activity, CartItemStyle.STD_ITEM_COMPACT_FULL_VERTICAL,width,height);
    }
}
