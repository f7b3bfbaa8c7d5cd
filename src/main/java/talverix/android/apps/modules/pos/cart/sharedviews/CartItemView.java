/*
 * Builds and fills one cart row as a vertical LinearLayout, shaped by a CartItemStyle. The
 * constructor works in two steps. First it picks which parts to show (image, description and
 * price, color swatches, sizes, footer controls), dropping any part whose table the item loader
 * lacks. Then it builds those child views. bind is called with the adapter's cursor positioned on
 * the row. It fills text, prices, the stock strikethrough, colors and sizes, starts the image load
 * and wires the add and delete buttons. The view's tag holds the bound item code so the same item
 * is not bound twice. A QuantityObserver is kept on the ticket's change notifier only while the
 * view is attached to a window.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartCursorAdapter;
import talverix.android.apps.modules.pos.cart.items.CartItemLoader;
import talverix.android.apps.modules.pos.cart.items.CartItemStyle;
import talverix.android.apps.modules.pos.cart.items.ItemColors;
import talverix.android.apps.modules.pos.cart.items.ItemSizes;
import talverix.android.apps.modules.pos.cart.utils.CartImageCallback;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.widget.AutoResizeTextView;
import talverix.android.apps.widget.CardImageLayout;
import talverix.android.apps.widget.CirclePageIndicator;
import talverix.android.font.ListViewUtils;

import java.sql.SQLException;
import java.util.Observer;

/**
 *  Main object of the item cart table<br>
 *
 *  Handles layout of Cart items in ListView
 */
public class CartItemView extends LinearLayout {

    // Objects
    private CartItemStyle layoutType =null;

    // Text views
    private AutoResizeTextView descView;
    /**
     * Shows one price, or two lines "price" and "cut price" when they differ; it stays null unless
     * showPrice, and then bindDetails skips all text.
     */
    private AutoResizeTextView priceView;
	/**
	 * Exists only when colors survive the table check; hasColors() tests it for null.
	 */
	private ColorSwatchRow colorPicker;
    /**
     * Horizontal row of size labels inside a HorizontalScrollView; hasSizesLayout() tests it for
     * null.
     */
    private LinearLayout sizesLayout;
    /**
     * Set by setSizes: true when the last bound item had at least one size; read by hasVariants.
     */
    private boolean hasSizes;
    /**
     * Both edit buttons are created only when showEditButtons; their listeners are replaced on
     * every bindControls.
     */
    private ImageView addButton=null;
    private ImageView deleteButton=null;
    /**
     * Package-private so QuantityObserver can write the unit count; null unless showUnits.
     */
    TextView unitsView=null;
    
    /**
     * Layout-specific image view (carousel or rotate view) that CartImageCallback fills when an
     * image load finishes.
     */
    private ImageDisplay imageView;

    /**
     * Exists only when showIndicator; createControlsLayout hands it to the carousel, which pages
     * it.
     */
    private CirclePageIndicator indicator=null;

    // Activities
    CartActivity activity;
    /**
     * Source of prices, stock, purchased units, colors and sizes; also answers which tables exist,
     * which gates the show flags.
     */
    CartItemLoader itemDataHandler;

    // Observers
    private Observer ticketObserver=null;

    // Data
    private String firstColorCode;

    // Config
	private int imageWidth;
    /**
     * Read once from the activity at construction; edit listeners are attached only when it is
     * true.
     */
    private boolean editable;
	private boolean showThumbnail;
    private boolean showColors;
    private boolean showSizes;
    private boolean showPrice;
    private boolean showControls;
    private boolean showUnits;
    private boolean showIndicator;
	private boolean showEditButtons;
	private boolean hasImages;

	
    
    /**
     * Static, so all rows share it; each constructor overwrites it with 32dp in pixels, for
     * example 64 px at density 2.
     */
    private static int textHeight;



	/**
	 * Construct an image item of arbitrary size<br>
	 *
	 * - Creates imageView and adds it at top
	 *
	 * - Layers of visibility are created and controlled by below affinity<br>
	 * * Level 1 - Edit layer<br>
	 *   - Delete Button
	 *   - Quantity
	 *   - Add Button
	 * * Level 2 - Price/color layer<br>
	 *   - Product Desc
	 *   - Price
	 *   - Color Swatches
	 *
	 * - Eventually has list of sizes at bottom
	 *
	 * @param activity - parent cart activity
     * @param layoutType - determines layout of Cart item
	 */
	public CartItemView(CartActivity activity,
                        CartItemStyle layoutType, 
                        int imageWidth, 
                        int imageHeight) {
	
		// The activity serves as the context for every child view built below.
		super(activity);

        this.activity=activity;
        this.layoutType =layoutType;

        this.itemDataHandler = activity.getItemDataHandler();
        this.editable = activity.isEditable();

        // 32dp converted to pixels for the current display; at density 1.5 this gives 48.
        this.textHeight=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				32,
				getResources().getDisplayMetrics());


		setOrientation(LinearLayout.VERTICAL);

        this.setContentDescription("ImageLayout");

        // First pass only sets the size and flags; layouts not listed keep every flag false and
        // imageWidth 0.
        switch(layoutType){
            case STD_ITEM_COMPACT_FULL:
            case STD_ITEM_COMPACT_FULL_VERTICAL:
            	
                // Square image at 80% of the smaller side, for example 500 by 400 gives 320.
                this.imageWidth =(int)(Math.min(imageWidth, imageHeight)*0.8f);
                this.hasImages=true;
            
                this.showThumbnail=true;
                this.showSizes=true;
                this.showColors=true;
                this.showPrice=true;
				this.showControls=true;
				this.showEditButtons =true;
                this.showUnits = true;
                this.showIndicator =true;
                
                break;

			// showThumbnail is not set here and stays false.
			case NES_ITEM_COLOR_SIZES:

				// Article Item
				this.imageWidth =(int)getResources().getDimension(R.dimen.pos_cart_nespresso_image);
                this.hasImages=true;

				this.showSizes = true;
				this.showColors = true;
				this.showPrice=false;
				this.showControls=true;
				this.showEditButtons=false;
				this.showUnits=false;
				this.showIndicator=true;


				break;


            case STD_ITEM_COMPACT_PRICE:

                this.imageWidth =activity.getImageWidth();
                this.hasImages=true;

                this.showThumbnail=true;
                this.showSizes=false;
                this.showColors=false;
                this.showPrice=true;
                this.showControls=false;
                this.showEditButtons=false;
                this.showUnits = false;
                this.showIndicator =false;


                break;


            case STD_ITEM_COMPACT_SIMPLE:

                // For example an imageWidth of 600 gives 100; the cast truncates.
                this.imageWidth =(int)(imageWidth/6.0);
                this.hasImages=true;

                this.showThumbnail=false;
                this.showSizes=false;
                this.showColors=false;
                this.showPrice=false;
                this.showControls=false;
                this.showEditButtons=false;
                this.showUnits = false;
                this.showIndicator =false;


                break;

                
            case STD_ITEM_COMPACT_PRICE_OVERLAY:

                this.imageWidth =activity.getImageWidth();
                this.hasImages=true;

                this.showThumbnail=true;
                this.showSizes=false;
                this.showColors=false;
                this.showPrice=true;
				this.showControls=false;
				this.showEditButtons=false;
                this.showUnits = false;
                this.showIndicator =false;

                break;


            default:

                break;

        }

        // Parts whose table the loader lacks are switched off before the second switch, because
        // createPriceLayout and createControlsLayout read these flags.
        this.hasImages = hasImages && itemDataHandler.hasImagesTable();
        this.showSizes = showSizes    && itemDataHandler.hasSizesTable();
        this.showColors = showColors   && itemDataHandler.hasColorsTable();


        // Construct based on layout
        switch(layoutType){
            // createPriceLayout has already added its block when the image is added, so in the
            // vertical order the price block sits above the image.
            case STD_ITEM_COMPACT_FULL:
            case STD_ITEM_COMPACT_FULL_VERTICAL:

                // The carousel is created even without images because bind and loadImage always
                // target this.imageView and the indicator attaches to it.
                ImageCarouselView imageView = new ImageCarouselView(activity, this.imageWidth);
                this.imageView = imageView;

                // Create containers
                createPriceLayout(activity);

                // Without an images table the carousel is not added and a white square placeholder
                // of imageWidth takes its place.
                if (hasImages) {
                    addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, this.imageWidth));
                } else {
                    ImageView noImageView = new ImageView (getContext());
                    noImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    noImageView.setBackgroundColor(Color.WHITE);
                    noImageView.setImageResource(R.drawable.sqlite_no_image);
                    addView(noImageView, new LayoutParams(this.imageWidth, this.imageWidth));
                }

				// createControlsLayout adds the footer itself; the returned view is used only to
				// set its background.
				if(showControls) {
					LinearLayout controlLayout = createControlsLayout(activity, imageView);
					controlLayout.setBackgroundColor(Color.BLACK);
				}

                break;
            case STD_ITEM_COMPACT_PRICE:

                ImageRotateView rotateView = new ImageRotateView(activity, this.imageWidth);
                rotateView.setBackgroundColor(Color.WHITE);
                this.imageView = rotateView;

                // Create containers
                createPriceLayout(activity);

                if (hasImages){
                    // Height 0 with weight 1 lets the image take all height left after the price
                    // block.
                    addView(rotateView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                }else {
                    // Without images the row shows a background drawable and 2 px padding instead
                    // of an image.
                    setBackgroundResource(R.drawable.cart_no_images);
                    setPadding(2,2,2,2);
                }

                // AbsListView params because the row is a list or grid child; bind later replaces
                // them per item for this layout.
                setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));


                break;
            case STD_ITEM_COMPACT_PRICE_OVERLAY:

                LayoutInflater inflator= activity.getLayoutInflater();
                CardImageLayout groupView = (CardImageLayout)inflator.inflate(R.layout.util_widget_cardlayout, null);

                // The image that bind loads, under the price block as in STD_ITEM_COMPACT_PRICE
                ImageRotateView overlayView = new ImageRotateView(activity, this.imageWidth);
                this.imageView = overlayView;
                createPriceLayout(activity);
                // Without an images table nothing image-related is added and, unlike
                // STD_ITEM_COMPACT_PRICE, no placeholder background is set.
                if (hasImages) {
                    addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
                }

                break;

            case STD_ITEM_COMPACT_SIMPLE:

				ImageRotateView rotateView2 = new ImageRotateView(activity, LayoutParams.MATCH_PARENT);
				rotateView2.setBackgroundColor(Color.WHITE);

				// Row height is a quarter of the given height, for example 800 gives 200.
				int simpleHeight = (int)(imageHeight * 0.25F);

                // Same test that hasImages holds for this layout after the table check.
                if (itemDataHandler.hasImagesTable()) {
					addView(rotateView2, LayoutParams.WRAP_CONTENT, simpleHeight);
                } else {
                    ImageView noImageView = new ImageView (getContext());
					noImageView.setBackgroundColor(Color.WHITE);
                    noImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					noImageView.setImageResource(R.drawable.sqlite_no_image);
					addView(noImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, simpleHeight));
                }

				// Assigned even when only the placeholder was added, so loadSimpleImage and bind
				// still have a target.
				this.imageView = rotateView2;


                break;


            case NES_ITEM_COLOR_SIZES:

                // Image Carousel
                ImageCarouselView imageView3 = new ImageCarouselView(activity, this.imageWidth);
				imageView3.setBackgroundColor(Color.TRANSPARENT);
                this.imageView = imageView3;

                // Create containers
                createPriceLayout(activity);

				// Weight 1 with height 0 lets the carousel fill the space under the price block.
				addView(imageView3, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));


				if(showControls) {
					LinearLayout controlLayout = createControlsLayout(activity, imageView3);
					// The NES footer is transparent, while the full layouts use a black footer.
					controlLayout.setBackgroundColor(Color.TRANSPARENT);
				}

				setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));



                break;


            default:

                break;

        }


    }

    // Listener
     @Override
     protected void onAttachedToWindow() {
         // The observer is registered only while attached, so detached recycled rows stop
         // receiving ticket changes; onDetachedFromWindow removes the same instance.
         super.onAttachedToWindow();
         if(ticketObserver!=null){
             activity.getTicketObject().getChangeNotifier().addObserver(ticketObserver);

         }
     }

    // Listener
	@Override
    protected void onDetachedFromWindow() {

    	super.onDetachedFromWindow();
    	if(ticketObserver!=null){
    		activity.getTicketObject().getChangeNotifier().deleteObserver(ticketObserver);
    	}
    }


	/**
	 *  Bind data to this view
	 *
	 * @param adapter - used to get cursor to data
	 */
    public void bind(CartCursorAdapter adapter) {

    	try {

	        // The adapter's cursor must already be moved to this row's position.
	        Cursor cursor = adapter.getCursor();
	
	        String itemCode = cursor.getString(cursor.getColumnIndexOrThrow("item_code"));
	        // Position is captured for the edit listeners. When the tag already equals this item
	        // code, nothing below runs, including the unit count; ticket changes reach the count
	        // through QuantityObserver.
	        int position = cursor.getPosition();
	    		
            // If previously bound, dont bother rebinding
            if(getTag()==null || !getTag().toString().equals(itemCode)) {
            	
	            // Set tag
                this.setTag(itemCode);
                ((View) this.imageView).setTag(itemCode);
	            
	            // Bind all items
	            switch(layoutType){
	            
	                // The order matters: bindDetails calls setColors, which sets firstColorCode
	                // before loadImageWithColor reads it. loadImage then sets the image view's
	                // found-colors flag, which bindControls reads for the indicator.
	                case STD_ITEM_COMPACT_FULL:
	                case STD_ITEM_COMPACT_FULL_VERTICAL:
					case NES_ITEM_COLOR_SIZES:

	                    // Bind to images
	                    bindDetails(cursor, itemCode);
	
	                    loadImageWithColor(itemCode, adapter.hasSelection());


	                    // Bind to controls (datachanged view)
	                    bindControls(adapter, position, itemCode);

	                    break;

	                case STD_ITEM_COMPACT_PRICE:

		                bindDetails(cursor, itemCode);
		
		                loadImageWithColor(itemCode, adapter.hasSelection());

						if(hasImages) {
							// With images the cell is sized as an imageWidth square; without them
							// it spans the width and wraps its content.
							setLayoutParams(new AbsListView.LayoutParams(imageWidth,imageWidth));
						}else {
							setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						}

	                    break;
	
	                case STD_ITEM_COMPACT_PRICE_OVERLAY:

		                bindDetails(cursor, itemCode);
		
		                loadImageWithColor(itemCode, adapter.hasSelection());

						if(hasImages) {
							setLayoutParams(new AbsListView.LayoutParams(imageWidth,imageWidth));
						}else {
							setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
						}
		
		
	                    break;

                    // This layout binds no text, prices or controls.
                    case STD_ITEM_COMPACT_SIMPLE:
	
	                    // Bind to just an image

	                    loadSimpleImage(itemCode, position);
	
	                    break;
	                    
	                default:
	                	
	                	break;
	
	            }

            }
	        

        } catch (SQLException e) {

            // The tag is cleared here, so a later bind of the same item code retries.
            e.printStackTrace();
            this.setTag(null);

        }

    }


	/**
	 * Bind product description and price to views
	 *
	 * @param cursor - cursor of datamodel
	 * @param itemCode - code of product
	 */
	private void bindDetails(Cursor cursor, String itemCode) throws SQLException {

        // A null code shows a not-found label; this path uses descView without the null check
        // applied below.
        if(itemCode==null){

            // Display message that no item was found
            descView.setText(DICConfig.getLabel("cart_codart_notfound"));

		}else{

			// Bind to text data
			if (descView!=null && priceView!=null) {
                // BufferType.SPANNABLE makes getText return a Spannable, which the strikethrough
                // cast further down relies on.
                descView.setText(cursor.getString(cursor.getColumnIndexOrThrow("item_desc")), TextView.BufferType.SPANNABLE);
                // Index 0 holds the normal price and index 1 the cut price; equal values mean no
                // discount.
                double[] item_prices = itemDataHandler.getPrices(itemCode);
                double price = item_prices[0];
                double cut_price = item_prices[1];
                int stockUnits = itemDataHandler.getStock(itemCode);

                String currencySymbol = POSConfig.getString("currency_symbol");

                // Different prices show both, each with the currency symbol, on two lines.
                if (cut_price!=price){
                    priceView.setText(SQLBean.getNumberFormat().format(price) + currencySymbol + "\n" + SQLBean.getNumberFormat().format(cut_price) + currencySymbol);

                }else {
                    priceView.setText(SQLBean.getNumberFormat().format(price)+currencySymbol);
                }

                // Stock below one, such as 0 or a negative count, strikes through the whole
                // description. Otherwise the text is reset to a plain string, which drops a span
                // left on a recycled row.
                if(stockUnits <1) {
					Spannable tempText = (Spannable) descView.getText();
					tempText.setSpan(new StrikethroughSpan(), 0, tempText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					descView.setText(tempText, TextView.BufferType.SPANNABLE);
				}else{
                    descView.setText(descView.getText().toString(), TextView.BufferType.SPANNABLE);
                }

            }


			// Bind to Color swatch data
			if(hasColors()){
				// colorPicker exists only when colors are shown, so this skips the colors query
				// otherwise.
				setColors(itemDataHandler.getColors(itemCode));
			}

			// Bind to Size layout data
			if(hasSizesLayout()){
				setSizes(itemDataHandler.getSizes(itemCode));
			}

        }

	}


    /**
     * Load image into imageView and possibly highlight a certain color<br>
     *
     * @param itemCode - product code
     * @param isColorSelected - highlights first found colorcode if true
     * @param firstColorCode - first color code selected
     */
	public void loadImage(String itemCode, boolean isColorSelected, String firstColorCode){

		// New item may be highlighted with first color set by user
        CartImageCallback callback = new CartImageCallback(this.imageView);

        // Without images or an item code, a bundled "no image" bitmap is shown instead of starting
        // a load.
        if(hasImages && itemCode!=null) {

	    	switch(layoutType){
	
	        	case STD_ITEM_COMPACT_FULL:
	        	case STD_ITEM_COMPACT_FULL_VERTICAL:
					case NES_ITEM_COLOR_SIZES:

		        	// Highlights first found colour
		        	imageView.setFoundColors(showColors && firstColorCode!=null);

	                // A known first color loads that color's image; otherwise the plain item image
	                // is loaded.
	                if( showColors && getFirstColorCode() !=null) {
	                    activity.getCartImageLoader().loadColorImage(itemCode, firstColorCode, imageWidth, callback);
	                }else{
	                    activity.getCartImageLoader().loadItemImage(itemCode, imageWidth, callback);
	                }

	    			break;

	    		default:

	    			// Other layouts forward the selection state, with the fourth argument false,
	    			// unlike the simple layout's true.
	    			activity.getCartImageLoader().loadImage(itemCode, imageWidth,isColorSelected, false, callback);

	    			break;

	    	}
	        
    	
    	}else{

            Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sqlite_no_image);

            this.imageView.setBitmap(background, imageWidth, false);


    	}


	}


	/**
	 * Load image with color as set by user
	 *
	 * @param itemCode - code of item
     * @param isColorSelected - is a color swatch currently selected
	 */
    private void loadImageWithColor(String itemCode, boolean isColorSelected){

        // Reads firstColorCode, so it must run after bindDetails has called setColors.
        loadImage(itemCode, isColorSelected, getFirstColorCode());

    }


    /**
     * Has one or more variants
     * @return true when there are one or more sizes and/or colors.
     */
    public boolean hasVariants() {

        // && binds tighter than ||. The result is true when shown colors have a first code, or
        // when shown sizes had at least one entry at the last setSizes; both depend on a prior
        // bind.
        return (showColors && getFirstColorCode() !=null || (showSizes && hasSizes));

    }
	
	/**
	 * Load simpleimage into imageview<br>
	 * Used by SIMPLE layout
	 *
	 * @param itemCode - product code
	 * @param rowWidth - adapter position of the row (not used)
	 */
	private void loadSimpleImage(String itemCode, int rowWidth){
			
    	if (!this.hasImages) {

            // This type of layout can only work if there are images
            System.err.println(" ******** No images in table ********");

        }else {

            if(itemCode==null){
                // If null then set image to "no image"
                Bitmap background = BitmapFactory.decodeResource(activity.getResources(), R.drawable.sqlite_no_image);

                imageView.setBitmap(background, imageWidth, false);
            }else{

            	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                
            	// The requested size is a quarter of the display height, for example 1920 gives
            	// 480.
            	int height = (int)(0.25F * wm.getDefaultDisplay().getHeight());
            	
                activity.getCartImageLoader().loadImage(itemCode, height, false, true, new CartImageCallback(this.imageView));
            }


        }
	}
	

	/**
	 * Bind data to right controls
	 * 
	 * @param adapter - used to get number of units
	 * @param position - position in adapter
	 * @param itemCode - code of current item
	 */
	public void bindControls(CartCursorAdapter adapter, int position, String itemCode) throws SQLException {

       if (itemCode!=null){
			
    		// Read on every bindControls; the displayed count is updated from here and from
    		// QuantityObserver.
    		int units = itemDataHandler.getPurchased(itemCode);
		
			if(showUnits) {
				unitsView.setText(String.valueOf(units));
			}

			// New listeners carry the current code and position, replacing those from an earlier
			// item on a recycled view; both buttons exist whenever showEditButtons is set.
			if(showEditButtons && editable) {
                deleteButton.setOnClickListener(new DeleteClickListener(this, itemCode, adapter, position));
				addButton.setOnClickListener(new AddClickListener(this,adapter,position));
			}

		    // The indicator shows only when colors are shown and loadImage flagged found colors;
		    // the units then wrap their text, otherwise they take weight 1 and fill the freed
		    // space.
		    if (showIndicator && showColors && imageView.getFoundColors()){

                indicator.setVisibility(View.VISIBLE);

                if (unitsView != null){
                    unitsView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                }

			}else{

                // The indicator is null when showIndicator is false.
                if (indicator!=null){
                    indicator.setVisibility(View.GONE);
                }

                if (unitsView != null){
                    unitsView.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                }
			}

        }

        
	}


	/**
	 * Create controls layout in cartitem
	 *
	 * @param activity - the activity in whichto create indicators
	 * @param imageView - the imageview where changes of page will cause feedback to the indicator
	 */
	private LinearLayout createControlsLayout(CartActivity activity, ImageCarouselView imageView){


			// LinearLayout defaults to horizontal, so the footer lays out its controls in one row.
			LinearLayout footerView = new LinearLayout(activity);
			footerView.setGravity(Gravity.CENTER_VERTICAL);

        	int padding = (int) getResources().getDimension(R.dimen.common_4dp);

		if (showEditButtons){

				this.addButton = new ImageView(activity);
				this.deleteButton = new ImageView(activity);

				this.addButton.setId(R.id.pos_article_add_btn);
				this.deleteButton.setId(R.id.pos_article_del_btn);

				this.addButton.setImageResource(R.drawable.sqlbean_add);
				this.deleteButton.setImageResource(R.drawable.sqlbean_del);

				this.addButton.setAdjustViewBounds(true);
				this.deleteButton.setAdjustViewBounds(true);
				
			    // 40dp in pixels, for example 80 at density 2, used as a square for each button.
			    int buttonWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			    		40,
			    		activity.getResources().getDisplayMetrics());
			    
				this.addButton.setLayoutParams(new LayoutParams(buttonWidth,buttonWidth));
				this.deleteButton.setLayoutParams(new LayoutParams(buttonWidth,buttonWidth));
			
		}

        if (showUnits){
            this.unitsView = new TextView(activity);

            this.unitsView.setId(R.id.pos_article_units_textview);
            this.unitsView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            this.unitsView.setTextColor(Color.WHITE);
            this.unitsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

			LinearLayout.LayoutParams unitLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			unitLayout.rightMargin = padding;
            this.unitsView.setLayoutParams(unitLayout);
        }

        if (showIndicator) {

            this.indicator = new CirclePageIndicator(activity);
            // The carousel drives this indicator as its pages change.
            imageView.setIndicator(this.indicator);

            this.indicator.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        }

		// Children are added in this order: delete, indicator, units, add.
		if (showEditButtons){
			footerView.addView(deleteButton);
		}

		if (showIndicator){ 
			footerView.addView(indicator);
		}

		if (showUnits){ 
			footerView.addView(unitsView);
		}

		if (showEditButtons){
			footerView.addView(addButton);
		}


        // The observer writes unitsView, which exists only with showUnits; it is only registered
        // later, in onAttachedToWindow.
        if(showEditButtons && showUnits) {
            // Nog een observer
            this.ticketObserver = new QuantityObserver(this);
        }

	    LayoutParams layoutParam1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    // The footer gets a 4dp margin on all sides and goes below the views already added.
	    layoutParam1.setMargins(padding, padding, padding, padding);

		addView(footerView,layoutParam1);

		return footerView;
	}




    /**
	 * Create price layout inside this ImageItemView<br>
	 * NOTE This method acts upon itself (including addView)
	 *
	 * @param activity - for context
	 */
	private RelativeLayout createPriceLayout(CartActivity activity){
		

		// With nothing to show, no block is added and descView, priceView, colorPicker and
		// sizesLayout stay null.
		if (!showPrice && !showColors && !showSizes) {
			// No layout added in those cases
			return null;
		}


		// This represents the height of one line of text
        int padding = (int) getResources().getDimension(R.dimen.common_4dp);
		int height = AutoResizeTextView.measureLineHeight(getContext());

        // Create child and add at bottom of parent
		RelativeLayout priceLayout = new RelativeLayout(getContext());
		// Two text lines high, plus two more with colors; for example a 20 px line gives 80, and
		// the circles then get 80/4 = 20.
		int rowHeight = 2*height;
		
		priceLayout.setPadding(2, 2, 2, 2);

		
		if(showColors){
			rowHeight += 2*height;
		}
		
		if(showPrice){

			// Description and Price on single line
			this.descView = new AutoResizeTextView(getContext());

			this.descView.setIncludeFontPadding(false);
			this.descView.setId(ListViewUtils.generateViewId());
			this.descView.setPadding(0, 0, 0, 0);
			this.descView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			this.descView.setTextColor(Color.WHITE);

			this.priceView = new AutoResizeTextView(getContext());

			this.priceView.setId(ListViewUtils.generateViewId());
			this.priceView.setPadding(0, 0, padding, 0);
			this.priceView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.priceView.setTextColor(Color.WHITE);
			this.priceView.setBackgroundResource(R.drawable.round_border_green);

			// This gives it the desired width and height
			RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams((int) (imageWidth*0.7f), textHeight);
			descParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			descParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			RelativeLayout.LayoutParams priceParam = new RelativeLayout.LayoutParams((int) (imageWidth*0.3f), textHeight);
			priceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, descView.getId());
			priceParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

			priceLayout.addView(descView,descParam);
			priceLayout.addView(priceView,priceParam);

		}
		
		if(showColors){
			int circleHeight = rowHeight/4;
			colorPicker = new ColorSwatchRow(this);

			colorPicker.setId(ListViewUtils.generateViewId());

			RelativeLayout.LayoutParams colorParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,circleHeight);

			// Swatches sit below the description when it exists, otherwise at the top left.
			if (descView!=null) {
				colorParam.addRule(RelativeLayout.ALIGN_LEFT, descView.getId());
				colorParam.addRule(RelativeLayout.BELOW, descView.getId());
			}else {
				colorParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				colorParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}

			priceLayout.addView(colorPicker,colorParam);

		}


		if(showSizes){
			
			this.sizesLayout = new LinearLayout(getContext());
			this.sizesLayout.setOrientation(HORIZONTAL);

			HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
			scrollView.addView(sizesLayout);
			
			RelativeLayout.LayoutParams linearParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			
			// Sizes stack under the swatches if present, else under the description, else at the
			// top left.
			if (colorPicker!=null) {

				linearParam.addRule(RelativeLayout.ALIGN_LEFT, colorPicker.getId());
				linearParam.addRule(RelativeLayout.BELOW, colorPicker.getId());

			}else if (descView!=null) {
				
				linearParam.addRule(RelativeLayout.ALIGN_LEFT, descView.getId());
				linearParam.addRule(RelativeLayout.BELOW, descView.getId());
				
			}else {
				
				linearParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				linearParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			}
				
				
			priceLayout.addView(scrollView,linearParam);
			
		}
		
		LayoutParams container =new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		container.setMargins(0, 0, 0, padding);


		// The block is added to this view, so its place in the vertical order depends on when the
		// caller runs this method.
		addView(priceLayout,container);
		
		return priceLayout;
	}

	
	/**
	 * Get image size used by this view
	 * @return - width in pixels used for image
	 */
	public int getImageWidth(){
		return imageWidth;
	}


    /**
     * Get first color code provided by this view
     *
     * @return - first color code for image (or null if none provided)
     */
    public String getFirstColorCode(){
        return this.firstColorCode;
    }


    /**
     * Determine if the row of color swatches is used
     *
     * @return true if the color swatch row exists
     */
	public boolean hasColors(){
		return colorPicker!=null;
	}


	/**
	 * Set the color values used by ColorLayout<br>
	 *
	 * @param itemColors - description and color of each of allowed colors
	 */
	public void setColors(ItemColors itemColors){
		// Swatches from the previous item are cleared first, since views are reused across rows.
		colorPicker.clearSwatches();

        // Reset so an item without colors leaves null rather than the previous item's code.
        this.firstColorCode =null;

		// For example three colors give three swatches with firstColorCode set to the code at
		// index 0; an empty list leaves it null.
		for(int i=0; i<itemColors.size(); i++){

		    if (i==0){
                this.firstColorCode = itemColors.getColorCode(i);
            }

			colorPicker.addSwatch(itemColors.getItemCode(),
					  itemColors.getColorCode(i),
					  itemColors.getColorHex(i),
					  itemColors.getColorDesc(i));
		}

	}	
	
	/**
	 * Set the allowed sizes in ListView<br>
	 *
	 * @param itemSizes - list of allowed sizes
	 */
    private void setSizes(ItemSizes itemSizes){
    	
    	// Old size labels are removed before adding the new item's sizes.
    	sizesLayout.removeAllViews();
    	
    	// Recorded for hasVariants; an empty list sets it false.
    	hasSizes=itemSizes.size()>0; 
    	
    	for (int i=0;i<itemSizes.size();i++){

			TextView sizeView = new TextView(getContext());

			// Falls back to the size code when no description exists.
			String desc = itemSizes.getSizeDesc(i)!=null ?
					itemSizes.getSizeDesc(i) :
					itemSizes.getSizeCode(i);

			// Every label after the first gets a " - " prefix, so three sizes read as "S - M - L".
			sizeView.setText(((i>0)?" - ":"")+desc);
			
			sizesLayout.addView(sizeView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

		}

    }
    
    
    /**
     * Is the sizes layout present
     * @return true if there is one
     */
    public boolean hasSizesLayout(){
    	return sizesLayout!=null;
    }

}
