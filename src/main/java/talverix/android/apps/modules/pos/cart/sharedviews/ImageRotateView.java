/*
 * Shows one image at a time over a progress bar; when several images are given it adds a corner
 * ribbon and touch scrubbing, so a horizontal drag steps through the image byte list and decodes
 * each image as it is reached. configure builds the three children and a 500 ms fade that brings
 * the image in while the progress bar fades out. Loads come through setImageBytes or setBitmap:
 * with isPriceChange true they go through showBitmap and fade, otherwise the image is shown at
 * once. Each setImageBytes call resets the scrubbing state (count, current index, pixels per
 * step).
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import talverix.android.apps.R;
import talverix.android.font.BitmapUtils;

import java.util.ArrayList;

public class ImageRotateView extends RelativeLayout implements View.OnTouchListener , ImageDisplay {


	/**
	 * The XML scaleType integer indexes this array, so entries must stay in the platform's
	 * scaleType order, from 0 for MATRIX to 7 for CENTER_INSIDE.
	 */
	private static final ImageView.ScaleType[] scaleTypes =
		{
		ImageView.ScaleType.MATRIX,
		ImageView.ScaleType.FIT_XY,
		ImageView.ScaleType.FIT_START,
		ImageView.ScaleType.FIT_CENTER,
		ImageView.ScaleType.FIT_END,
		ImageView.ScaleType.CENTER,
		ImageView.ScaleType.CENTER_CROP,
		ImageView.ScaleType.CENTER_INSIDE 
		};
		
	private int currentPosition = 0;
	private int touchPosition = 0;
	private int lastTouchPosition = 0;
	private int imageCount=0;
	/**
	 * Drag distance per image step: with imageSize 300 and 3 images, each 100 px of horizontal
	 * movement moves one image.
	 */
	private float pixelsPerImage=0;
	/**
	 * Subtracted from every touch X but left at 0, so step positions are measured from the view's
	 * left edge.
	 */
	private int touchStartX=0;
	private int imageSize = 0;
	
		
	private boolean isTouching = false;
	private ArrayList imageBytes;
    private ProgressBar progressBar;
    private ImageView contentImage;
    private ImageView ribbonImage;
    
    
    private AnimatorSet fadeAnimator;
    private ImageView.ScaleType configuredScaleType;
    
    
	public ImageRotateView(Context context, int maxImageWidth) {
		super(context);
		configure(maxImageWidth , ImageView.ScaleType.CENTER_INSIDE);
	}

    /**
    * Constructor used when inflating from XML attributes.
    */
   public ImageRotateView(Context context, AttributeSet attrs) {
       super(context, attrs);
       
       TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageRotateViewAttrs);
       // Falls back to the common_128dp dimension when imageMaxWidth is not set in XML.
       int maxImageWidth=a.getDimensionPixelSize(R.styleable.ImageRotateViewAttrs_imageMaxWidth, getResources().getDimensionPixelOffset(R.dimen.common_128dp));
       // -1 when android:scaleType is absent, which selects CENTER_INSIDE below.
       int scaleTypeIndex = a.getInt(R.styleable.ImageRotateViewAttrs_android_scaleType, -1);
       if (scaleTypeIndex >=0){
    	   configure(maxImageWidth , scaleTypes[scaleTypeIndex]);
       }else configure(maxImageWidth , ImageView.ScaleType.CENTER_INSIDE);
   }


	
   
   public void configure(int maxImageWidth , ImageView.ScaleType scaleType){
	   System.err.println("SCALE TYPE:" + scaleType);
       // Create the view components
       progressBar = new ProgressBar(getContext() , null , android.R.attr.progressBarStyleLarge);
       progressBar.setIndeterminate(true);
       progressBar.setVisibility(View.VISIBLE);

       
       contentImage = new ImageView(getContext());
       contentImage.setScaleType(scaleType);
       configuredScaleType = scaleType;
       contentImage.setVisibility(View.GONE);
       // A hardware layer lets the image's alpha fades be drawn from a cached layer.
       contentImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
       
       // Any width of 0 or more caps the image and keeps its aspect ratio through
       // adjustViewBounds; a negative width leaves it uncapped.
       if(maxImageWidth > -1){
    	   contentImage.setMaxWidth(maxImageWidth);
    	   contentImage.setAdjustViewBounds(true);
       }else contentImage.setAdjustViewBounds(false);
       
       // Attach the pic ribbon
       ribbonImage = new ImageView(getContext());
       ribbonImage.setImageResource(R.drawable.ic_apps_pos_article_ribon);
       ribbonImage.setVisibility(View.GONE);

       LayoutParams progressBarLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
       progressBarLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
       
       
       LayoutParams contentImageLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);
       contentImageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        // 96 dp in pixels, e.g. 192 px at density 2.0; the ribbon is a square pinned to the
        // top-right corner.
        int ribbonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, getResources().getDisplayMetrics());
		LayoutParams ribbonImageLayout = new LayoutParams(ribbonWidth , ribbonWidth);       
		ribbonImageLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
       ribbonImageLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       
       // In this order the ribbon draws over the image, which draws over the progress bar.
       this.addView(progressBar, progressBarLayout);
       this.addView(contentImage, contentImageLayout);
       this.addView(ribbonImage, ribbonImageLayout);

      
       // Create the animation that fades the image in while the progress bar fades out
       ObjectAnimator animSetXY = ObjectAnimator.ofFloat(contentImage, "alpha",0.0f, 1.0f);
       animSetXY.setRepeatCount(0);
       animSetXY.setInterpolator(new AccelerateInterpolator());
       
       ObjectAnimator animSetYX = ObjectAnimator.ofFloat(progressBar, "alpha",1.0f, 0.0f);
       animSetYX.setRepeatCount(0);
       animSetYX.setInterpolator(new DecelerateInterpolator());    
       
       // Animator set that runs both fades together
	   fadeAnimator = new AnimatorSet();
	   fadeAnimator.setDuration(500);
	   fadeAnimator.playTogether(animSetXY  , animSetYX );             

  }

	@Override
	public void setImageBytes(int imgSize , ArrayList imgBytes ,boolean isPriceChange ){
		// imgBytes must hold at least one entry: index 0 is decoded right away and its size
		// divides imageSize below.
		this.imageBytes = imgBytes;
		this.imageSize = imgSize;
		
		imageCount = imageBytes.size();
		currentPosition = 0;
		// E.g. imageSize 300 with 4 images gives 75 px per step.
		pixelsPerImage =  ((float)imageSize / (float)imageCount ); 
			
		// Set the first bitmap
		Bitmap tmpBmp = BitmapUtils.decodeSampledBytes((byte[])imageBytes.get(0) , imageSize, imageSize);
		tmpBmp = BitmapUtils.scaleToSize(tmpBmp , imageSize);
		
		// With isPriceChange the first image fades in via showBitmap; otherwise it appears at once
		// and the progress bar is hidden straight away.
		if(isPriceChange){
			showBitmap(tmpBmp);
		}else{
			contentImage.setImageBitmap(tmpBmp);
			contentImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}

		// Show the ribbon if we have more images
		if(imgBytes.size() >1 ){
	        ribbonImage.setVisibility(View.VISIBLE);
		    this.setOnTouchListener(this);
		}else  ribbonImage.setVisibility(View.GONE);
				
	}	
	
	/**
	 * Uses the imageSize from the last setImageBytes call; touch scrubbing calls it to swap the
	 * shown image without any fade.
	 */
	public void setImageBitmapFromBytes(byte[] bytes){
		Bitmap tmpBmp = BitmapUtils.decodeSampledBytes(bytes, imageSize, imageSize);
		tmpBmp = BitmapUtils.scaleToSize(tmpBmp , imageSize);
		contentImage.setImageBitmap(tmpBmp);
	}
	
	@Override
	public void setBitmap(Bitmap bitmap ,int maxImageWidth,boolean isPriceChange){
		// Clearing the byte list here and the touch listener below ends scrubbing, so a single
		// bitmap cannot be dragged.
		this.imageBytes = null;
		if(isPriceChange){
			showBitmap(bitmap);
			ribbonImage.setVisibility(View.GONE);
		}else{
			contentImage.setImageBitmap(bitmap);
			contentImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			ribbonImage.setVisibility(View.GONE);
		}
		this.setOnTouchListener(null);
	}

	public int getCount(){
		return 1;
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN : {
				isTouching =  true;
				if(isTouching){
					// The step index at finger-down is recorded so that only later movement
					// changes the image.
					touchPosition = (int)( (event.getX() - touchStartX) / pixelsPerImage)	;
					lastTouchPosition = touchPosition;
				}
			}break;
			
			
			case MotionEvent.ACTION_UP :{
				isTouching = false;
			}break;
			
			
			case MotionEvent.ACTION_MOVE : {
				if(isTouching){
					touchPosition = (int)( (event.getX() - touchStartX) / pixelsPerImage)	;
					// Each change of step index moves exactly one image forward or back, wrapping
					// at both ends: with 3 images, forward from 2 goes to 0 and back from 0 goes
					// to 2. A jump of several steps in one move event still moves only one image.
					if(touchPosition != lastTouchPosition){
							if(touchPosition > lastTouchPosition){
								currentPosition ++;
								if(currentPosition >= imageCount)currentPosition = 0;
							}else{
								currentPosition--;
								if(currentPosition <  0)currentPosition = imageCount -1;
							}
							
							if(currentPosition >=0 && currentPosition < imageCount)setImageBitmapFromBytes((byte[])imageBytes.get(currentPosition));
						lastTouchPosition = touchPosition;
					}
				}
			}break;
		}
		// Returning true consumes the touch down, so the following move and up events keep
		// arriving here.
		return true;
	}	

	
	@Override
	public void showLoading() {
	    // Ending a running fade jumps it to its final values first, so it cannot later overwrite
	    // the alpha set below.
	    if(fadeAnimator.isRunning())fadeAnimator.end();
	    
		contentImage.setVisibility(View.GONE);
		ribbonImage.setVisibility(View.GONE);

		progressBar.setAlpha(1);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * A null bitmap shows the no-image drawable stretched with FIT_XY; a real bitmap restores the
	 * configured scale type, since an earlier null call may have replaced it.
	 */
	public void showBitmap(Bitmap bmp){
		if(fadeAnimator.isRunning())	fadeAnimator.end();
		
		if(bmp !=null){
			contentImage.setScaleType(configuredScaleType);
			contentImage.setImageBitmap(bmp);
		}else{
			contentImage.setScaleType(ImageView.ScaleType.FIT_XY);
			contentImage.setImageResource(R.drawable.sqlite_no_image);
		}
		
		contentImage.setVisibility(View.VISIBLE);
	    // The bar is made visible so the fade can take it from alpha 1 to 0; afterwards it stays
	    // VISIBLE at alpha 0.
	    progressBar.setVisibility(View.VISIBLE);	
		fadeAnimator.start();
	}

	
	
	@Override
	public void setFoundColors(boolean val) {
		// Colour mode is handled by the carousel; here the value is not stored.
		System.err.println(" setFoundColors should never be called");
	}

	@Override
	public boolean getFoundColors() {
		System.err.println(" getFoundColors should never be called");
		return false;
	}
	
}
