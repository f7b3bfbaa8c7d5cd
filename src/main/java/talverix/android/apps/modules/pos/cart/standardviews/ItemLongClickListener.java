/*
 * Long-click handler for the article gallery that adds the pressed article to the ticket by its
 * item code.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.view.View;
import android.widget.AdapterView;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final GalleryItemsView gallery;
    final StandardStyleCartActivity activity;

    ItemLongClickListener(GalleryItemsView gallery, StandardStyleCartActivity activity)
    {
        this.gallery=gallery;
        this.activity=activity;
    }
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        try
        {
            // get the item code of this for insert.
            activity.getTicketObject().addArticle(activity.getGarticulAdapter().getItemCode(position),false);
            // Refreshes the gallery items once the ticket has changed.
            activity.getGarticulAdapter().notifyDataSetChanged();
        }
        catch (Exception err)
        {
            // Any failure while adding is shown in an error dialog instead of propagating.
            LogUtils.showErrorDialog(activity,"handling insert of article",err,false);
        }
        // The long click is consumed in both outcomes, so no regular item click follows it.
        return true;
    }
}
