package talverix.android.apps.modules.pos.cart.standardviews;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.modules.pos.cart.StandardCartActivity;

/**
 * A long press on a cart line opens its article alone in the full item view (sizes, colours and
 * unit buttons).
 */
class CodeanLongClickListener implements AdapterView.OnItemLongClickListener
{
    final StandardStyleCartAdapter adapter;
    final StandardCartActivity activity;

    CodeanLongClickListener(StandardStyleCartAdapter adapter, StandardCartActivity activity)
    {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        Cursor line = (Cursor) adapter.getItem(position);
        String itemCode = line.getString(line.getColumnIndexOrThrow("item_code"));
        if (itemCode == null || activity.getGarticulAdapter() == null)
        {
            return false;
        }
        activity.showArticleGallery(itemCode);
        return true;
    }
}
