/*
 * Image area that stacks a progress bar, an ImageRotateView and a ViewPager in one RelativeLayout
 * and shows one image view at a time. The colorMode flag, set through setFoundColors, decides
 * whether the next load goes to the pager (true) or the rotate view (false), so it must be set
 * before setImageBytes or setBitmap. Each load fades the chosen view in from alpha 0 while the
 * progress bar fades out and is then set GONE by a listener. showLoading reverses this, stopping
 * any running fade so the bar is fully shown again.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import talverix.android.apps.widget.CirclePageIndicator;

import java.util.ArrayList;

/**
 * Shows images either in a rotate view or in a swipeable pager
 */
public class ImageCarouselView extends RelativeLayout implements ImageDisplay {


	/**
	 * Wraps the image rotator
	 */
	private ImageRotateView rotateView;

	
	
	/**
	 * Wraps the image slider
	 */
	private ViewPager viewPager;

	/**
	 * The progress bar that shows while waiting for images to load
	 */
	ProgressBar progressBar;
	
	
	/**
	 * When false we use rotate mode, otherwise use page slide mode
	 */
	private boolean colorMode = false;
	
	/**
	 * Optional page indicator for the pager
	 */
	private CirclePageIndicator indicator;
	
	/**
	 * Desired image size
	 */
	private int imageSize = 0;

	/**
	 * Pending load flag, currently unused
	 */
	private boolean hasPendingLoad = false;
	
	/**
	 * Duration of the show/hide animations
	 */
	private int animationDuration = 200;
	
	private ImagePagerAdapter pagerAdapter;
	
	public ImageCarouselView(Context context, int maxImageWidth) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
		// The width is passed on to both child views and used as their decode and maximum image
		// size.
		this.imageSize = maxImageWidth;
		
		// Init progress bar
	    progressBar = new ProgressBar(context , null , android.R.attr.progressBarStyleLarge);
	    // The bar starts visible, so the view shows loading until the first load arrives.
	    progressBar.setIndeterminate(true);
	    progressBar.setVisibility(View.VISIBLE);
	    
	    // Rotate view init
	    rotateView = new ImageRotateView(context,imageSize);
	    // Both image views start hidden; showBitmap or showImages later makes exactly one of them
	    // visible.
	    rotateView.setVisibility(View.GONE);
	    
	    
	    // View pager init
	    viewPager  = new ViewPager(context);
	    pagerAdapter = new  ImagePagerAdapter(context,imageSize);
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setVisibility(View.GONE);

	  
	    // add all components to container
	    LayoutParams progressBarLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
	    progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    LayoutParams rotateLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
	    progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    LayoutParams viewPagerLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT  , ViewGroup.LayoutParams.MATCH_PARENT);
	    progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
	    
	    // Later children draw above earlier ones: the pager over the rotate view over the progress
	    // bar.
	    this.addView(progressBar, progressBarLayout);
	    this.addView(rotateView, rotateLayout);
	    this.addView(viewPager, viewPagerLayout);
	    
	}


	/**
	 * Optional method where you can set the page indicator
	 * 
	 * @param indicator
	 */
	public void setIndicator(CirclePageIndicator indicator){
		// A previously set indicator is hidden rather than detached, so swapping indicators leaves
		// the old one out of view.
		if(this.indicator!=null){
			this.indicator.setVisibility(View.GONE);
		}
		this.indicator = indicator;
		// Passing null only clears the field; the pager then works without an indicator.
		if(this.indicator!=null) this.indicator.setViewPager(viewPager);
	}
	
	
	@Override
	public void setFoundColors(boolean val) {
		// The flag is only stored; it changes which child the next load uses, not what is already
		// on screen.
		colorMode = val;
		
	}
	@Override
	public boolean getFoundColors() {
		return colorMode;
	}
	
	
	@Override
	public void setImageBytes(int imgSize , ArrayList imgBytes ,boolean isPriceChange ) {
		// isPriceChange is not used on this path; the carousel fades the chosen view in every
		// case.
		showImages(imgSize,imgBytes);
	}
	@Override
	public void setBitmap(Bitmap bitmap, int maxImageWidth,boolean isPriceChange) {
		showBitmap(maxImageWidth,bitmap);
	}

	public int getCount() {
		return 0;
	}
	
	/**
	 * Hide image view and show progress bar
	 */
	@Override
	public void showLoading(){
		rotateView.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		if(indicator!=null)indicator.setVisibility(View.GONE);
		
		// The running fade is cancelled first and visibility and alpha are set after it, so even
		// if the cancel reaches the hide listener the bar ends fully shown; alpha must be reset
		// because a finished fade leaves it at 0.
		progressBar.animate().cancel();
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setAlpha(1);
	}
	
	
	/**
	 * Show rotate view or viewpager according to color mode state
	 * @param maxImageWidth
	 * @param bitmap
	 */
	private void showBitmap(int maxImageWidth , Bitmap bitmap){
		// In colour mode a single bitmap becomes one pager page, since the adapter reports a count
		// of 1 when it has no byte list.
		if(colorMode){
			pagerAdapter.setBitmap(bitmap, maxImageWidth);
			// Alpha is set to 0 before the view becomes visible, so it does not flash at full
			// opacity before the fade starts.
			viewPager.setAlpha(0);
	
			rotateView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			if(indicator!=null)indicator.setVisibility(View.VISIBLE);
			
			viewPager.animate()
	        .alpha(1)
	        .setDuration(animationDuration)
	        .setListener(null);
		}else{
			// false makes the rotate view show the bitmap at once and hide its own progress bar
			// and ribbon, leaving the fading to the carousel.
			rotateView.setBitmap(bitmap, maxImageWidth,false);
			rotateView.setAlpha(0);
			rotateView.setVisibility(View.VISIBLE);
			
			viewPager.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the indicator's space in the layout while hidden.
			if(indicator!=null)indicator.setVisibility(View.INVISIBLE);

			
			rotateView.animate()
	        .alpha(1)
	        .setDuration(animationDuration)
	        .setListener(null);
		}
	      
		 // The progress bar fades out over the same 200 ms; HideProgressOnAnimationEndA sets it
		 // GONE when the fade ends.
		 progressBar.animate().alpha(0).setDuration(animationDuration).setListener(new HideProgressOnAnimationEndA(this));
	 		
	}
	
	   private void showImages( int imgSize , ArrayList imgBytes){
		   if(colorMode){
				// The pager gets one page per byte array, whereas the rotate view shows the first
				// image and steps through the rest on touch drags.
				pagerAdapter.setImageBytes(imgSize, imgBytes);
				viewPager.setAlpha(0);
				
				rotateView.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);
				if(indicator!=null)indicator.setVisibility(View.VISIBLE);
				
	           	viewPager.animate()
		        .alpha(1)
		        .setDuration(animationDuration)
		        .setListener(null);
			}else{
				// false makes the rotate view show the first image immediately instead of running
				// its own 500 ms fade.
				rotateView.setImageBytes(imgSize, imgBytes,false);
				rotateView.setAlpha(0);
				rotateView.setVisibility(View.VISIBLE);
				
				 viewPager.setVisibility(View.GONE);
				 if(indicator!=null)indicator.setVisibility(View.INVISIBLE);
				 
				 rotateView.animate()
		        .alpha(1)
		        .setDuration(animationDuration)
		        .setListener(null);
			}
		      
			 // Same fade-out as the bitmap path, with HideProgressOnAnimationEndB setting the bar
			 // GONE at the end.
			 progressBar.animate().alpha(0).setDuration(animationDuration).setListener(new HideProgressOnAnimationEndB(this));
		 }
	   
}
