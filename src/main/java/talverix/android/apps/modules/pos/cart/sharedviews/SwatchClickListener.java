/*
 * Handles a tap on one colour swatch: the previously selected swatch, found at the row's
 * selectedIndex, loses its selected style, the tapped swatch's tag becomes the new index, the
 * owning CartItemView loads the image for this listener's colour name and code, and the tapped
 * swatch is styled as selected.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.items.ColorSwatchView;

class SwatchClickListener implements View.OnClickListener{
	final ColorSwatchRow owner;
	final String colorName;
	final String colorCode;

	SwatchClickListener(ColorSwatchRow owner , String colorName , String colorCode){
		this.owner = owner;
		this.colorName = colorName;
		this.colorCode = colorCode;
	}
	
	@Override
	public void onClick(View view) {

		ColorSwatchView oldSwatch = (ColorSwatchView) owner.swatchContainer.getChildAt(owner.selectedIndex);
		if(oldSwatch!=null)oldSwatch.applyStyle(false);
		else LogUtils.warn(this , "onClick" , "Previous selected color  idx = ["  + owner.selectedIndex + "] not found");
		
		ColorSwatchView newSwatch = (ColorSwatchView) view;
		// addSwatch set the tag to the child index, so getChildAt with it finds this swatch again
		// on the next tap.
		owner.selectedIndex = (Integer) newSwatch.getTag();

		owner.owner.loadImage(colorName,false,colorCode);

		newSwatch.applyStyle(true);
	}

}
