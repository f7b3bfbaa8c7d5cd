package talverix.android.apps.modules.pos.cart.standardviews;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.modules.pos.cart.StandardCartActivity;

/**
 * A tap on a cart line shows its article in the articles panel.
 */
class CodeanClickListener implements AdapterView.OnItemClickListener
{
    final StandardStyleCartAdapter adapter;
    final StandardCartActivity activity;

    CodeanClickListener(StandardStyleCartAdapter adapter, StandardCartActivity activity)
    {
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        Cursor line = (Cursor) adapter.getItem(position);
        String itemCode = line.getString(line.getColumnIndexOrThrow("item_code"));
        // Lines whose EAN is not in the catalogue have no article to show.
        if (itemCode != null && activity.getGarticulAdapter() != null)
        {
            activity.getGarticulAdapter().setArticleOfCode(itemCode);
        }
    }
}
