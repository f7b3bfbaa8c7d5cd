/*
 * Supplies ViewPager pages, each an ImageView, from either a list of encoded image byte arrays
 * (one page per entry) or a single bitmap (one page). setImageBytes and setBitmap each clear the
 * other source before calling notifyDataSetChanged. Because getItemPosition returns POSITION_NONE,
 * the pager then drops every existing page and rebuilds it from the new source instead of reusing
 * old pages.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import talverix.android.font.BitmapUtils;

import java.util.ArrayList;

/**
 * Slider support
 * 
 *
 */
public class ImagePagerAdapter extends PagerAdapter{
	
	/**
	 * Desired image size
	 */
	private int imageSize=0;
	
	/**
	 * List of byte[] arrays used in the case of an image gallery
	 */
	private ArrayList imageBytes;

	
	/**
	 * Single bitmap in the case when only one image is available
	 */
	private Bitmap singleBitmap;
	
	/**
	 * The usual context
	 */
	private Context context;
	
	public ImagePagerAdapter(Context context ,int imageSize){
		this.imageSize = imageSize;
		this.context = context;
	} 
	
	
	@Override
	public int getItemPosition(Object object) { 
		// POSITION_NONE for every object is what forces a full page rebuild after each data
		// change.
		return POSITION_NONE; 
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		   View view = (View) object;
		   ((ViewPager) container).removeView(view);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// Create an imageview
		
		ImageView itemImageView = new ImageView(context); 
		itemImageView.setAdjustViewBounds(true);
		itemImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		itemImageView.setMaxWidth(imageSize);
		
		// Each entry is decoded only when the pager creates its page, sampled to about imageSize
		// on both sides and then scaled to imageSize.
		if (imageBytes != null && imageBytes.size()>0) {
			Bitmap tmpBmp = BitmapUtils.decodeSampledBytes((byte[])imageBytes.get(position), imageSize, imageSize);
			tmpBmp = BitmapUtils.scaleToSize(tmpBmp, imageSize);
			itemImageView.setImageBitmap(tmpBmp);
		}else if (singleBitmap!=null){
			itemImageView.setImageBitmap(singleBitmap);
		}

		((ViewPager) container).addView(itemImageView);
		return itemImageView;
	}

	@Override
	public int getCount() {
		// With no byte list the count is 1 even if no bitmap is set, giving one empty ImageView;
		// an empty list gives 0 pages.
		return (imageBytes ==null ? 1 : imageBytes.size());
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	
	
	
	/**
	 * max_image_width is not read; pages are sized with the imageSize given to the constructor.
	 */
	public void setBitmap(Bitmap bitmap, int max_image_width) {
		this.imageBytes = null;
		this.singleBitmap = bitmap;
		notifyDataSetChanged();
	}
	
	/**
	 * imgSize is not read here either; decoding uses the constructor's imageSize.
	 */
	public void setImageBytes(int imgSize, ArrayList imgBytes) {
		this.imageBytes = imgBytes;
		singleBitmap = null;
		notifyDataSetChanged();
		
	}
		
}
