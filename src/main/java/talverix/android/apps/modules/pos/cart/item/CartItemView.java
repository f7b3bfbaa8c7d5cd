/*
 * Shows the details of one cart item next to an item list: an image and info pane, a web or HTML
 * description, and a quantity picker. A list click or selection calls showItem, which reads the
 * item code and web info from the adapter's cursor, starts image, price and multiple-quantity
 * loads, and resets the picker. PriceCallback and QuantityCallback fill unitPrice, multiplier and
 * variantCode. Picker changes come back through updatePrice, which stores quantity, and the add
 * button calls addToTicket, which passes code, variant and quantity to the activity's ticket.
 * Until setAdapter is called, showItem only hides the picker; setAdapter also registers the
 * observer that auto-selects or hides on data changes.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import talverix.android.apps.R;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.items.CartItemStyle;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.util.SystemInfo;
import talverix.android.apps.util.callback.Callback2;

public class CartItemView extends LinearLayout implements android.widget.AdapterView.OnItemClickListener, android.widget.AdapterView.OnItemSelectedListener
{

    /**
     * Package-private so CartItemObserver can read the selection and count directly.
     */
    CartItemsAdapter       adapter;
    /**
     * Value returned by getGarticulGartfamiListViewPercent: 0.3 on displays wider than 800,
     * otherwise 0.5.
     */
    private float          weight;
    private CartActivity   activity;
	private WebView        webView;
    private talverix.android.apps.modules.pos.cart.sharedviews.CartItemView    itemInfoView;
    private LinearLayout   imageContainer;
    private QuantityPicker quantityPicker;
    /**
     * First element of the latest price result; it stays 0 until a price callback has run.
     */
    private double         unitPrice;
    /**
     * Raw multiple from the quantity callback; the picker keeps its own copy, with non-positive
     * values replaced by 1.
     */
    private int            multiplier;
    /**
     * Picker step count, written only by updatePrice; addToTicket sends it as the quantity, and a
     * value of 0 means nothing is added.
     */
    private int            quantity;
    private String         codart;
    /**
     * Set by the quantity callback and passed with the article code when adding to the ticket.
     */
    private String         variantCode;

    public CartItemView(CartActivity activity, ListView garticulListView)
    {
        super(activity);
        this.activity = activity;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setContentDescription("NespressoStyleGarticulInfo");

        // Dimension resource converted to pixels, used as the margin around the image container in
        // the two-pane layouts.
        int padding = (int) getResources().getDimension(R.dimen.common_4dp);

        webView        = new WebView(activity);
        itemInfoView   = new talverix.android.apps.modules.pos.cart.sharedviews.CartItemView(activity, CartItemStyle.NES_ITEM_COLOR_SIZES, activity.getViewWidth(), activity.getViewHeight());
        imageContainer = new LinearLayout(activity);
        quantityPicker = new QuantityPicker(activity, this);

        // web info above the quantity picker
        LinearLayout topLayer = new LinearLayout(activity);
        topLayer.setBackgroundColor(Color.BLACK);
        topLayer.setOrientation(LinearLayout.VERTICAL);

        // Zero height with weights gives the web view 60% and the picker 40% of topLayer's height.
        topLayer.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.6f));
        topLayer.addView(quantityPicker, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.4f));

        imageContainer.setBackgroundColor(Color.BLACK);
        imageContainer.setContentDescription("img_container");

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setFocusable(false);
        webView.setBackgroundColor(Color.BLACK);

        imageContainer.setGravity(Gravity.CENTER);
        imageContainer.addView(itemInfoView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        this.setBackgroundColor(Color.BLACK);

        // Three layouts are chosen by display size. Wider than 800 gives a horizontal split into
        // image and web/picker halves. Otherwise, taller than 512 stacks the same halves
        // vertically. Smaller screens show only the image container.
        if (SystemInfo.isDisplayWidthGreaterThan(activity.getWindowManager(), 800)) {
            // ultra width display
            LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
            imageContainerParams.setMargins(padding, padding, padding, padding);

            this.addView(imageContainer, imageContainerParams);
            this.addView(topLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));

            weight = 0.3f;
        } else {

            weight = 0.5f;

            if (SystemInfo.isDisplayHeightGreaterThan(activity.getWindowManager(), 512)) {
                // normal screen
                this.setOrientation(LinearLayout.VERTICAL);
                this.setGravity(Gravity.TOP);
                topLayer.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams imageContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f);
                imageContainerParams.setMargins(padding, padding, padding, padding);

                this.addView(imageContainer, imageContainerParams);
                this.addView(topLayer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
            } else {
                // On small screens topLayer is still created and placed inside the image container
                // but is GONE, so showItem can keep updating the web view and picker without them
                // being visible.
                topLayer.setVisibility(View.GONE);
                imageContainer.addView(topLayer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                this.addView(imageContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }

        }

    }

    public float getGarticulGartfamiListViewPercent()
    {
        return weight;
    }

    /**
     * Hides the details at once when the adapter starts empty, because the observer only reacts to
     * later data changes.
     */
    public void setAdapter(CartItemsAdapter itemsAdapter)
    {
        this.adapter = itemsAdapter;
        if (adapter.getCount() == 0)
            hideDetails();
        adapter.registerDataSetObserver(new CartItemObserver(this));
    }

    /**
     * The picker is faded with alpha rather than visibility, which lets showItem's alpha checks
     * fade it back in.
     */
    final void hideDetails()
    {
        webView.setVisibility(View.INVISIBLE);
        itemInfoView.setVisibility(View.INVISIBLE);
        quantityPicker.setAlpha(0f);
    }

    /**
     * listPosition is a list position; toItemIndex turns it into the cursor row that is read.
     * Without an adapter, only the picker is hidden.
     */
    void showItem(int listPosition)
    {

        if (adapter != null) {

            webView.setVisibility(View.VISIBLE);
            itemInfoView.setVisibility(View.VISIBLE);

            adapter.selectPosition(listPosition);
            int position = adapter.toItemIndex(listPosition);
            Cursor cursor = adapter.getCursor();
            // The cursor's current position is saved here and restored at the end, so other
            // readers of the shared cursor find it where they left it.
            int oldPosition = cursor.getPosition();
            cursor.moveToPosition(position);
            String itemCode = cursor.getString(CartItemsAdapter.itemCodeColumn);

            codart = itemCode;

            imageContainer.setTag(itemCode);

            // The image is requested at the view's current height, and the callback is given the
            // container whose tag now holds this item's code.
            activity.getCartImageLoader().loadItemImage(itemCode, getHeight(), new CartImageCallback(imageContainer));

            itemInfoView.setTag(null);

            itemInfoView.bind(adapter);

            loadHtml(cursor.getString(CartItemsAdapter.webinfColumn));

            // The results arrive through PriceCallback and QuantityCallback, which set unitPrice,
            // multiplier and variantCode.
            activity.getItemDataHandler().loadPrices(itemCode, new PriceCallback());
            activity.getItemDataHandler().loadMultipleQuantity(itemCode, new QuantityCallback());

            String tag = itemCode;
            // The picker's tag carries the shown item code, and addToTicket reads it back as the
            // article code.
            quantityPicker.setTag(tag);
            quantityPicker.reset();

            float quantitPickerAlpha = quantityPicker.getAlpha();

            // Items with variants fade the picker out and items without fade it in, each over 500
            // ms. A fade only starts when alpha is exactly at the opposite end, so a value in
            // between, such as 0.5 during a running fade, starts nothing new.
            if (itemInfoView.hasVariants()) {
                if (quantitPickerAlpha == 1f) {
                    quantityPicker.animate().alpha(0f).setDuration(500).setInterpolator(new DecelerateInterpolator());
                }
            } else {
                if (quantitPickerAlpha == 0f) {
                    quantityPicker.animate().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator());
                }
			}

            cursor.moveToPosition(oldPosition);
		} else {
		    quantityPicker.setAlpha(0f);
        }

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id)
	{
		// Clicks and selections both go to showItem with the list position.
		showItem(position);
	}

	/**
	 * @return the current showing codart
	 */
	public String getCodart()
	{
		// Code of the last item shown by showItem; null before the first call.
		return codart;
	}

	/**
	 * Loads an http URL directly, anything else as HTML with the asset folder as base.
	 */
	private void loadHtml(String contents)
	{
		// Values starting with "http:" or "https:" are loaded as a URL; anything else is loaded
		// as HTML text.
		if (contents.startsWith("http:") || contents.startsWith("https:")) // load from http
			webView.loadUrl(contents);
		else { // load from asset
			// add html tags if missing
			String html;
			// The check ignores case. For example, "<p>Hi</p>" becomes
			// "<html><body><p>Hi</p></body></html>", while "<HTML lang=en>…" is passed through
			// unchanged. The asset base URL lets relative references resolve against the app's
			// assets.
			if (!contents.toUpperCase().startsWith("<HTML")) {
				html = "<html><body>" + contents + "</body></html>";
			} else
				html = contents;

			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemSelected(@SuppressWarnings("rawtypes") AdapterView parent, View view, int position, long id)
	{
		// Selection behaves exactly like a click.
		showItem(position);

	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
	 */
	@Override
	public void onNothingSelected(@SuppressWarnings("rawtypes") AdapterView parent)
	{

	}

	/**
	 * value is the picker step times canmul, so value / canmul gives back the step count. For
	 * example, multiplier 6 and step 3 give value 18 and quantity 3; with unitPrice 0.40 the price
	 * is 0.40 × 3 × 6 = 7.20 followed by the currency symbol. If canmul is 0 or less, neither
	 * quantity nor the label changes.
	 */
	public void updatePrice(int value, int canmul)
	{
	    if (canmul > 0) {
    		quantity = value / canmul;
    		double price = unitPrice * quantity * canmul;

    		// print the current price in the picker
    		String value1 = SQLBean.getNumberFormat().format(price, 2, 2)+POSConfig.getString("currency_symbol");
    		quantityPicker.setPrice(value1);
        }
	}
	/**
	 * Uses the code stored in the picker's tag rather than the codart field.
	 */
	public void addToTicket()
	{
           String codart = (String) quantityPicker.getTag();

           try {
                // A quantity of 0 adds nothing. After a successful add, notifyDataSetChanged makes
                // the adapter's observers, including CartItemObserver, run again.
                if (quantity > 0) {

                    activity.getTicketObject().addArticleWithQuantity(codart, variantCode, quantity);

                    adapter.notifyDataSetChanged();
                }
            }
            catch (Exception connectException) {

                // Failures from the ticket are reported in a dialog here, so they do not reach
                // AddClickListener.
                LogUtils.showErrorDialog(activity, "OnQuantityAdded", connectException, false);
            }
	}


    /**
     * Receives the price array for an item and keeps only its first element as the unit price used
     * by updatePrice.
     */
    private class PriceCallback extends Callback2
    {

        @Override
        public void handle(Object codart, Object result)
        {
            applyPrice((String) codart, (double[]) result);
        }

        public void applyPrice(String codart, double[] result)
        {
            unitPrice = result[0];
        }
    }

    /**
     * Receives options in which element 0 is the Integer multiple and element 1 the variant code.
     * setCanMul also reinstalls the picker's formatter so its labels show multiples.
     */
    private class QuantityCallback extends Callback2
    {

        @Override
        public void handle(Object codart, Object newoptions)
        {
            applyOptions((String) codart, (Object[]) newoptions);
        }

        public void applyOptions(String codart, Object[] newoptions)
        {
            multiplier  = (Integer) newoptions[0];
            variantCode = (String) newoptions[1];
            quantityPicker.setCanMul(multiplier);
        }
    }

}
