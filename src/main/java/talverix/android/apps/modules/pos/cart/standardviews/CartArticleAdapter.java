/*
 * Feeds article rows into the cart item views through a CursorLoader, switching between four
 * queries: ranked articles, the lines of the current ticket, articles of a family (optionally with
 * extra constraints), and one article by code. Each query method builds a Bundle with buildArgs
 * and restarts the same loader id, so the latest request replaces any earlier one. onCreateLoader
 * turns that Bundle into a CursorLoader and shows the progress indicator, and onLoadFinished hands
 * the result to deliverCursor, which swaps the cursor and hides the indicator. Item views come
 * from the list's parent when it implements ItemViewFactory, and they bind themselves from this
 * adapter.
 */
package talverix.android.apps.modules.pos.cart.standardviews;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.apps.Constants;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.StandardCartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.sharedviews.CartItemView;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.sql.SQLBean;
import talverix.android.font.ListViewUtils;

/**
 * adapter feeding the cart articles (ranking, ticket lines or family
 * articles) into the item views.
 */
public class CartArticleAdapter extends CartCursorAdapter implements LoaderManager.LoaderCallbacks
{
    private CartActivity activity;

    /**
     * One loader id per adapter instance; every query reuses it, so restartLoader discards the
     * previous query instead of running two side by side.
     */
    private int loaderId=ListViewUtils.generateViewId();
    /**
     * True only after reset reads a cart_items_mode of 0; the family and code queries clear it,
     * and hasSelection reports it.
     */
    private boolean rankedMode;
    /**
     * Refreshed from the activity in newView and bindView.
     */
    private int viewMode;

    @Override
    public void onLoadFinished(Loader loader, Object cursor)
    {
        // The Object parameter comes from the raw LoaderCallbacks type; onCreateLoader only ever
        // builds a CursorLoader, so the result is a Cursor.
        deliverCursor(loader,(Cursor)cursor);
    }

    public CartArticleAdapter(CartActivity act, TicketCart ticket)
    {
        // Starts with no cursor and with auto-requery off; rows arrive later through the loader.
        super(act,null,false);
        this.activity=act;
    }

    public TicketCart getTicket()
    {
        return activity.getTicketObject();
    }
    public void clearCursor()
    {
        changeCursor(null);
    }
    public void releaseResources()
    {
        // releases all images in cache.
        activity.getCartImageLoader().getCache().evictAll();
        // After the image cache is cleared, the cursor is dropped and the activity reference is
        // nulled, so the adapter cannot run queries or build views afterwards.
        changeCursor(null);
        activity=null;
    }

    @Override
    public void reset()
    {
        // Re-read on every reset, so a changed cart_items_mode setting takes effect on the next
        // reset.
        rankedMode = POSConfig.getInt("cart_items_mode") == 0;
        // The activity must be a StandardCartActivity here, or the cast throws ClassCastException.
        // No query is issued while its family adapter exists and sits below the root level, which
        // leaves the family-driven article list in place.
        StandardCartActivity std_act=(StandardCartActivity)activity;
        if (std_act.getGartfamiAdapter()==null || std_act.getGartfamiAdapter().getFamilyLevel()==0)
        {
            Uri uri;
            StringBuffer sbSelect=new StringBuffer();
            String articleSort;
            String[] selectionArgs;
            String[] articleProjection;

            if (this.rankedMode)
            {
                // The items table URI with an inner join on the rank table appended, so only
                // ranked items can match.
                uri=Uri.parse(Constants.TABLE_POS_ITEMS.toString()+
                            Constants.innerJoin(Constants.TABLE_POS_ITEMS,"item_code",Constants.TABLE_POS_ITEMS_RANK,"item_code"));

                articleProjection=articleProjection();
                // The selection keeps items whose code appears in the rank table, and the sort
                // puts the highest ranking first.
                sbSelect.append(Constants.columnName(Constants.TABLE_POS_ITEMS,"item_code"));
                sbSelect.append(" IN (");
                sbSelect.append( " SELECT "+Constants.columnName(Constants.TABLE_POS_ITEMS_RANK,"item_code"));
                sbSelect.append(" FROM "+Constants.tableOf(Constants.TABLE_POS_ITEMS_RANK));
                sbSelect.append(")");

                articleSort=Constants.columnName(Constants.TABLE_POS_ITEMS_RANK,"ranking")+" DESC";

                selectionArgs=null;
            }
            else
            {
                TicketCart ticketCart=getTicket();
                SQLBean header=ticketCart.getHeaderBean();

                Uri ticketUri;
                // An open ticket header reads its lines from the open-lines table; any other
                // header reads from the printed-lines table.
                if (header.getUri()== Constants.TABLE_TICKETH_OPEN)
                {
                    ticketUri = Constants.TABLE_TICKETL_OPEN;
                }
                else
                {
                    ticketUri=Constants.TABLE_TICKETL_PRINT;
                }

                // Ticket lines are left-joined to EANs by codean and then to items by item_code,
                // so a line whose barcode or item is unknown still appears, with null item
                // columns.
                uri=Uri.parse("content://talverix.android.market.jdbc.sqlite.DatabaseContentProvider/"+
                            Constants.tableOf(ticketUri)+
                            " LEFT OUTER JOIN "+Constants.tableOf(Constants.TABLE_POS_EANS)+
                            " ON "+Constants.tableOf(ticketUri)+".codean="+Constants.tableOf(Constants.TABLE_POS_EANS)+".codean"+
                            " LEFT OUTER JOIN "+Constants.tableOf(Constants.TABLE_POS_ITEMS)+
                            " ON "+Constants.tableOf(Constants.TABLE_POS_EANS)+".item_code="+Constants.tableOf(Constants.TABLE_POS_ITEMS)+".item_code"
                );

                articleProjection=articleProjection();

                // The ticket-number match is prefixed with the lines table name so it refers to
                // the ticket lines within the joined tables.
                sbSelect.append(Constants.tableOf(ticketUri)+ '.' +Constants.TABLE_TICKET_NUMBER_MATCH);
                if (header.hasRowSelected())
                {
                    // With a selected header row, lines are matched by terminal id, series and
                    // ticket number and listed in seqno order.
                    selectionArgs=new String[]{header.getString("terminal_id"), ticketCart.getSeries(), String.valueOf(ticketCart.getTicketNumber())};
                    articleSort="seqno";
                }
                else
                {
                    // Without a selected header row, three empty values stand in for the header
                    // keys and no sort is applied.
                    selectionArgs=new String[]{"","",""};
                    articleSort=null;
                }
            }
            // when ticket content is different, we clear the characteristics matching.
            activity.getTicketObject().updateCharacteristicsIcon(false);

            Bundle args = buildArgs(uri, articleProjection, sbSelect.toString(), selectionArgs, articleSort);
            // restartLoader forces a new query even when a loader with this id already exists.
            activity.getLoaderManager().restartLoader(loaderId, args, this);
        }
    }

    @Override
    public boolean hasSelection()
    {
        return rankedMode;
    }

    @Override
    public String getItemCode(int position)
    {
        // Moves the adapter's shared cursor to the row, so its position changes for any other
        // reader; item_code is always in the projection built by articleProjection.
        getCursor().moveToPosition(position);
        return getCursor().getString(getCursor().getColumnIndexOrThrow("item_code"));
    }

    /**
     * user in collaboration with family.  simulating a setArticlesOfFamily with specific constraint such as item_have_* characteristics
     */
    @Override
    public void setFilter(String familyCode, String articleConstraints)
    {
        // Selects families by prefix: familyCode followed by % matches every family whose code
        // starts with it, e.g. 01 matches 01, 0102 and 010203. A non-blank articleConstraints is
        // appended as SQL text in parentheses after AND, and only then is the characteristics icon
        // turned on. articleConstraints must not be null, since it is trimmed.
        LogUtils.debug(this, "setArticlesOfFamilyWithCondition", "selecting articles of family [" + familyCode + "]  with constraint " + articleConstraints);

        // anything from family will automatically shutdown.
        rankedMode=false;

        Uri articleUri;
        String articleSelect;
        String articleSort;
        String[] selectionArgs;
        String[] articleProjection;

        articleProjection=articleProjection();
        articleUri=Constants.TABLE_POS_ITEMS;
        selectionArgs = new String[]{familyCode + "%"};
        // The sort string also carries a LIMIT clause capping the result at 5000 rows; ORDER BY 1
        // sorts on the first projected column, the item code aliased as _id.
        articleSort="1 LIMIT 5000";
        final boolean haveInclude=(articleConstraints.trim().length()>0);
        activity.getTicketObject().updateCharacteristicsIcon(haveInclude);
        String articleSelectByFamily=Constants.columnName(Constants.TABLE_POS_ITEMS,"family_code") + " LIKE ?";
        articleSelect=haveInclude?articleSelectByFamily+" AND ("+articleConstraints+")":articleSelectByFamily;

        Bundle args = buildArgs(articleUri,articleProjection, articleSelect, selectionArgs, articleSort);
        activity.getLoaderManager().restartLoader(loaderId, args, this);
    }


    /**
     * pick a family.. browse articles having matching family.
     */
    public void setArticlesOfFamily(String familyCode, int colorFamily, int textColor, boolean startWith)
    {
        LogUtils.debug(this, "setArticlesOfFamily", "selecting articles of family " + (startWith?"LIKE":"=") + " '" + familyCode + "'");

        // anything from family will automatically shutdown.
        rankedMode=false;

        Uri articleUri;
        String articleSelect;
        String articleSort;
        String[] selectionArgs;
        String[] articleProjection;

        articleProjection=articleProjection();
        articleUri=Constants.TABLE_POS_ITEMS;
        // startWith selects by code prefix with LIKE; otherwise it selects by exact family_code.
        // Both branches cap the result at 5000 rows ordered by the first column.
        if (startWith)
        {
            articleSelect = Constants.columnName(Constants.TABLE_POS_ITEMS,"family_code") + " LIKE ?";
            selectionArgs = new String[]{familyCode + "%"};
            articleSort="1 LIMIT 5000";
        }
        else
        {
            articleSelect = Constants.columnName(Constants.TABLE_POS_ITEMS,"family_code") + " = ?";
            selectionArgs = new String[]{familyCode};
            articleSort="1 LIMIT 5000";
        }

        Bundle args = buildArgs(articleUri,articleProjection, articleSelect, selectionArgs, articleSort);
        activity.getLoaderManager().restartLoader(loaderId, args, this);

    }

    /**
     * load one specific article for editing.
     */
    public void setArticleOfCode(String articleCode)
    {
        LogUtils.debug(this, "setArticleOfCode", "selecting article '" + articleCode +"'");
        rankedMode=false;
        String[] articleProjection=articleProjection();
        Uri articleUri = Constants.TABLE_POS_ITEMS;
        String articleSelect = Constants.columnName(Constants.TABLE_POS_ITEMS,"item_code") + " = ?";
        String[] selectionArgs = new String[]{articleCode};
        // An exact item code match, capped at 10 rows.
        String articleSort = "1 LIMIT 10";

        Bundle args = buildArgs(articleUri, articleProjection, articleSelect, selectionArgs, articleSort);
        activity.getLoaderManager().restartLoader(loaderId, args, this);
    }
    private String[] articleProjection()
    {
        // item_code is also exposed as _id because CursorAdapter requires an _id column; the plain
        // item_code column is the one getItemCode reads.
        String[] articleProjection=new String[]{Constants.columnName(Constants.TABLE_POS_ITEMS,"item_code")+" _id",
                Constants.columnName(Constants.TABLE_POS_ITEMS,"item_code"), "item_desc", "item_webinf"};
        return articleProjection;
    }

    /** returns the view type. */
    @Override
    public int getItemViewType(int vint)
    {
        // Every row gets the same type, the activity's current view mode, so recycled views are
        // reused only for rows of the mode they were built for.
        return activity.getViewMode();
    }

    /** one view type per view mode, VIEW_CART to VIEW_CHARACTERISTICS. */
    @Override
    public int getViewTypeCount()
    {
        // View modes must stay within 0 to VIEW_CHARACTERISTICS, since a type at or above this
        // count is out of range for the list's view recycler.
        return CartActivity.VIEW_CHARACTERISTICS + 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // viewMode is refreshed here and in bindView, so it matches the mode the view is created
        // or bound for.
        viewMode=activity.getViewMode();

        // Only parents implementing ItemViewFactory, such as GalleryItemsView and GridItemsView,
        // can supply item views; the factory chooses the item style, and the activity supplies the
        // size.
        if (parent instanceof ItemViewFactory)
        {
            ItemViewFactory factory=(ItemViewFactory) parent;
            return factory.createItemView(activity,activity.getViewWidth(),activity.getViewHeight() );
        }
        throw new IllegalArgumentException("Something went wrong, should never arrive here. Parent class ["+parent.getClass().getName()+"]");
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        viewMode=activity.getViewMode();

        // CursorAdapter has already moved the cursor to the row being bound, so the item view
        // reads that row through this adapter.
        CartItemView cartItemView=(CartItemView)view;
        // bind data to it.
        cartItemView.bind(this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        activity.setProgressBarIndeterminateVisibility(true);
        // Unpacks the Bundle keys written by buildArgs; a key renamed in one place but not the
        // other yields null for that part of the query.
        return new CursorLoader(activity,(Uri)args.getParcelable("uri"), args.getStringArray("projection"), args.getString("selection"), args.getStringArray("selectionArgs"), args.getString("sortOrder"));
    }
    public void deliverCursor(Loader loader,Cursor cursor)
    {
        // CursorAdapter.changeCursor closes the cursor it replaces.
        changeCursor(cursor);
        activity.setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
    }

    // builds the loader arguments.
    private Bundle buildArgs(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        args.putStringArray("projection", projection);
        args.putString("selection", selection);
        args.putStringArray("selectionArgs", selectionArgs);
        args.putString("sortOrder", sortOrder);

        return args;
    }
}
