package talverix.android.apps.modules.pos.cart.standardviews;

import android.content.Context;
import android.widget.ListView;

/**
 * The cart lines list; whenever its width changes the adapter measures the columns again.
 */
class CartListView extends ListView
{
    final StandardStyleCartAdapter adapter;

    CartListView(StandardStyleCartAdapter adapter, Context context)
    {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The header row is gone once the adapter is destroyed. The scrollbar is not part of the
        // space left for the columns.
        if (w > 0 && w != oldw && adapter.headerRow != null)
        {
            adapter.computeColumnWidths(w - getPaddingLeft() - getPaddingRight() - getVerticalScrollbarWidth());
        }
    }
}
