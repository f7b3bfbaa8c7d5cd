/*
 * Horizontally scrolling strip of colour swatches for a cart item. Each addSwatch call appends a
 * fixed-width swatch tagged with its child index and wires a SwatchClickListener, which reads
 * swatchContainer and selectedIndex and calls back into the owning CartItemView. clearSwatches
 * resets both the children and the selection, so tags start again at 0 and keep matching child
 * indices.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import talverix.android.apps.config.POSConfig;
import talverix.android.apps.modules.pos.cart.items.ColorSwatchView;

class ColorSwatchRow extends HorizontalScrollView {
	private  int swatchWidthDp = 75;
	private  int swatchMarginDp = 5;
	
	LinearLayout swatchContainer;
	int selectedIndex = 0;

	/**
	 * Field initializers run after the superclass constructor, so getContext() is already set
	 * here; 75 dp at density 2.0 gives 150 px.
	 */
	private  int swatchWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, swatchWidthDp, getContext().getResources().getDisplayMetrics());
	private  int swatchMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, swatchMarginDp, getContext().getResources().getDisplayMetrics());

	
	CartItemView owner;
	private boolean showColorDesc;
	
	public ColorSwatchRow(CartItemView owner){
		super(owner.getContext());
		this.owner = owner;
		
		swatchContainer = new LinearLayout(getContext());
		swatchContainer.setOrientation(LinearLayout.HORIZONTAL);
		swatchContainer.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		showColorDesc = POSConfig.getBoolean("show_color_desc");
		
		setPadding(2,2,2,5);
		this.addView(swatchContainer);
	}
	
	
	public void clearSwatches(){
		swatchContainer.removeAllViews();
		selectedIndex = 0;
	}

	public int getSwatchCount(){
		return swatchContainer.getChildCount();
	}
	
	public void addSwatch(String colorName , String colorCode  , String firstLine , String secondLine){
		
		
		// With the show_color_desc setting off, the second line is dropped by passing null.
		ColorSwatchView swatch = new ColorSwatchView(getContext() , firstLine ,showColorDesc==false ? null : secondLine , true);
		
		// The tag is the child count before adding, i.e. this swatch's own index: 0 for the first,
		// 1 for the second.
		swatch.setTag(getSwatchCount());
		swatch.setOnClickListener(new SwatchClickListener(this , colorName , colorCode));
		// The first swatch starts selected
		if(getSwatchCount()==0)swatch.applyStyle(true);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(swatchWidthPx, LayoutParams.MATCH_PARENT);
		layoutParams.rightMargin = swatchMarginPx;
		swatchContainer.addView(swatch, layoutParams);
	}
	
}
