/*
 * A full-screen finger-drawing canvas that returns its drawing as PNG bytes. The caller passes an
 * optional starting image and a title as extras. Touches build Path objects that CanvasView keeps
 * and repaints over the centered image with the activity's shared stroke width and color. On Done
 * or Back the view's drawing cache is trimmed to its non-white area, PNG-encoded and sent back
 * under the same extra key. Cancel finishes without setting a result.
 */
package talverix.android.apps.activity.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MediaCanvasActivity extends Activity {
    
	public static String EXTRA_CANVAS = "canvas";
	public static String EXTRA_TITLE  = "canvas_title";

    /**
     * Package-visible so StrokeWidthListener can repaint it after changing strokeWidth.
     */
    CanvasView canvas;
    
	/**
	 * Package-visible and written by StrokeWidthListener; onDraw reads it on every paint, so a
	 * change restyles all strokes, not only new ones.
	 */
	int strokeWidth          = 3;
	private int strokeColor  = Color.BLACK;
	
	/**
	 * Counts touch events since the last ACTION_DOWN and limits how often onTouch repaints.
	 */
	private int eventCount = 0;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);    	
        try{
            // getExtras() is null when the intent has no extras; the exception is caught below
            // together with any image decoding failure.
            byte[] imageData = getIntent().getExtras().getByteArray(EXTRA_CANVAS);
            String title     = getIntent().getExtras().getString(EXTRA_TITLE);
            canvas = new CanvasView(this, imageData);
            setTitle(title);
            setContentView(canvas);
        }catch(Exception e){
        	LogUtils.showErrorDialog(this, "Unable to start MediaCanvasActivity", e, true);
        }
    }   
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
    	// Back is treated like Done: the drawing is returned as the result instead of discarding
    	// it.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {    		
    		returnResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is shown. The item ids 1 to 5 are the keys switched on
		// in onOptionsItemSelected, and they are independent of the display order.
		menu.clear();
		menu.add(0, 1, 0, DICConfig.getLabel("menu_canvas_done"));
		menu.add(0, 5, 0, DICConfig.getLabel("menu_canvas_cancel"));
        menu.add(0, 2, 0, DICConfig.getLabel("menu_canvas_reset"));
        menu.add(0, 3, 0, DICConfig.getLabel("menu_canvas_brush"));
        menu.add(0, 4, 0, DICConfig.getLabel("menu_canvas_color"));
		return true;
	}
    
	private void returnResult() {
		Intent result = new Intent();
		// toPngBytes may return null, for example when nothing on the canvas differs from white;
		// the extra is then null.
		result.putExtra(EXTRA_CANVAS, canvas.toPngBytes());
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
	        try{
	                switch (item.getItemId()) {
	                        case 1:
	                                returnResult();
	                                break;
	                        case 2:
	                                canvas.resetCanvas();
	                                break;
	                        case 3:
	                                showBrushDialog();
	                                break;
	                        case 4:
	                                break;
	                        case 5:
	                                // No setResult call precedes this finish, so the caller
	                                // receives the platform default, RESULT_CANCELED.
	                                canvas.clearStrokes();
	                                finish();
	                                break;
	                }
	        }catch(Exception e){
	                LogUtils.showErrorDialog(this, "handling option " + item.getItemId(), e, false);
	        }
	        return false;
	}

    
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {    	
    	super.onConfigurationChanged(newConfig);
    	canvas.buildDrawingCache();
    };
    
    
    private void showBrushDialog(){
    	AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(DICConfig.getLabel("menu_canvas_brush"));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
    	
        TextView text1 = new TextView(this);
        text1.setText("Stroke width");
        text1.setPadding(2, 2, 2, 2);
        layout.addView(text1);
    	
        SeekBar seekBar = new SeekBar(this);
        seekBar.setPadding(2, 2, 2, 2);
        // The bar runs from 0 to 30 pixels and starts at the current width; StrokeWidthListener
        // applies each change while the user drags.
        seekBar.setMax(30);
        seekBar.setProgress(strokeWidth);
        seekBar.setOnSeekBarChangeListener(new StrokeWidthListener(this));
        layout.addView(seekBar);
        
        
        LinearLayout rowLayout = new LinearLayout(this);
        TextView text2 = new TextView(this);
        text2.setText("Stroke color");
        text2.setPadding(5, 5, 5, 5);
        rowLayout.addView(text2);
        
        TextView strokeView = new TextView(this);
        strokeView.setPadding(2, 2, 2, 2);        
        strokeView.setBackgroundColor(strokeColor);
        strokeView.setOnClickListener(new StrokeColorListener(this));
        
        // A 50 by 20 pixel swatch filled with the current stroke color.
        rowLayout.addView(strokeView, 50, 20);
    	
        layout.addView(rowLayout);
        
        dialog.setView(layout);
        
        dialog.show();
    }
    
    /**
     * The drawing surface. Finished strokes live in paths and the stroke being drawn in
     * currentPath. All of them are painted over an optional background image decoded from the
     * bytes passed in.
     */
    class CanvasView extends View implements SurfaceHolder.Callback, View.OnTouchListener {
        
        /**
         * Holds only Path objects; onDraw casts each element back to Path.
         */
        private List paths = new ArrayList();
        
        private Path currentPath;
        
        private Paint paint;

        private byte[] imageData;
        private Bitmap image;
        
        private boolean dirty;

        public CanvasView(Context context, byte[] imageData) {
            super(context);
            
            this.setDrawingCacheEnabled(true);
            
            paint = new Paint();
            this.imageData = imageData;
            setFocusable(true);
            setFocusableInTouchMode(true);

            this.setOnTouchListener(this);
            this.setBackgroundColor(Color.WHITE);
            
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            
            if(this.imageData != null){
                image = BitmapFactory.decodeByteArray(this.imageData, 0, this.imageData.length); 
            }
            
        }


        public byte[] toPngBytes() { 
        	
        	// The drawing cache is a bitmap of what onDraw produced: white background, centered
        	// image and strokes.
        	this.buildDrawingCache(true);
            Bitmap b = this.getDrawingCache(true);
        	byte[] pngBytes = null;
        	
            if (b != null){
            	// Trimming drops the white margin. It returns null when every pixel is opaque
            	// white, and then no PNG is produced.
            	b = MediaCanvasActivity.trimBitmap(Bitmap.createBitmap(b));
            	if (b != null){
		            ByteArrayOutputStream bos = new ByteArrayOutputStream();		        
            		// PNG is lossless, so the quality value of 40 has no effect on the output.
            		b.compress(Bitmap.CompressFormat.PNG, 40, bos);
            		this.destroyDrawingCache();
                    pngBytes = bos.toByteArray();
            	}            	
            }

            return pngBytes;
        }
        
        public void resetCanvas(){
        	
        	// Clearing both the source bytes and the decoded image removes the background image
        	// for good; clearStrokes then removes the strokes and repaints.
        	imageData = null;
        	image     = null;
        	this.destroyDrawingCache();
        	clearStrokes();
        	
        }
        
        public void clearStrokes(){
            this.dirty = true;
            this.paths.clear();
    		currentPath = null;
    		this.invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            this.paint.setStrokeWidth(strokeWidth);
            this.paint.setColor(strokeColor);
            
            if(image != null){
                // The image is centered and clamped at 0. In a 480-wide view a 200-wide image
                // starts at x = 240 - 100 = 140, while a 600-wide one would get -60 and so starts
                // at 0, its right part cut off.
                canvas.drawBitmap(image,
                		Math.max(0, (this.getWidth() / 2) - image.getWidth()/2 ),
                		Math.max(0, (this.getHeight() / 2) - image.getHeight()/2), this.paint);
            }
            
            for (Iterator it = paths.iterator(); it.hasNext();) {
                Path path = (Path) it.next();
                canvas.drawPath(path, this.paint);
            }
            
            if(this.currentPath != null){
            	canvas.drawPath(currentPath, this.paint); 
            }
        }

		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Resetting the counter makes the first event of each stroke always repaint,
				// because 0 % 3 is 0.
				eventCount = 0;
				
				currentPath = new Path();
	            currentPath.moveTo(event.getX(), event.getY());
	            // A zero-length line right after moveTo gives the path a segment, so a tap leaves
	            // a visible dot.
	            currentPath.lineTo(event.getX(), event.getY());
	            this.dirty = true;
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				currentPath.lineTo(event.getX(), event.getY());
			}else if(event.getAction() == MotionEvent.ACTION_UP){
	            currentPath.lineTo(event.getX(), event.getY());
	            // Only a finished stroke is kept in paths; ACTION_MOVE just extends currentPath.
	            paths.add(currentPath);
			}
			
			// redraw only on every third touch event
			if(eventCount % 3 == 0){
				// Counting from the down event, repaints happen on events 0, 3, 6 and so on, which
				// cuts redraw work during fast moves.
				this.invalidate();
			}
			
			eventCount++;
  			return true;
		}


		/**
		 * Paints the view straight onto the holder's canvas and posts the frame.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			Canvas c = holder.lockCanvas(null);
			this.draw(c);
			holder.unlockCanvasAndPost(c);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

		public void surfaceDestroyed(SurfaceHolder holder) {}
    }
    
    //Crops the bitmap to the area whose pixels differ from white; null if there is none
    public static final Bitmap trimBitmap(Bitmap bitmap){

		// Reads all pixels once and scans them row by row, i being the row (y) and j the column
		// (x), while it tracks the smallest and largest x and y of any pixel that is not opaque
		// white.
		int imageWidth  = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int size        = imageWidth * imageHeight;
		int pixels[]    = new int[size];
		bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
		
		int strWidth   = Integer.MAX_VALUE;
		int strHeight  = Integer.MAX_VALUE;
		int endWidth   = -1;
		int endHeight  = -1;
		
		for (int i = 0; i < imageHeight; i++) {
			for (int j = 0; j < imageWidth; j++) {
				int color = pixels[i * imageWidth + j];     
				// A threshold of 0 counts every pixel that differs at all from opaque white. For
				// 0xFFFEFFFF the distance is 1/510, about 0.002, which exceeds 0.
				boolean show = MediaCanvasActivity.colorDistanceExceeds(Color.WHITE, color, 0);				
	            if(show){
	            	strWidth  =  j < strWidth  ? j : strWidth;
	            	strHeight =  i < strHeight ? i : strHeight;	 
	            	endWidth  =  j > endWidth  ? j : endWidth;
	            	endHeight =  i > endHeight ? i : endHeight;
	                
	            }
			}
		}      

		// With marks spanning columns 10 to 40 and rows 5 to 20 the crop is 31 by 16. If no pixel
		// matched, endWidth stays -1 and strWidth stays Integer.MAX_VALUE, so the width is
		// negative and null is returned.
		int newWidth  = (endWidth-strWidth) + 1;
		int newHeight = (endHeight-strHeight) + 1;
				
		Bitmap croppedBitmap = null;
		
		if(newWidth > 0 && newHeight > 0){
			croppedBitmap = Bitmap.createBitmap(bitmap, strWidth, strHeight, newWidth, newHeight);			
		}
		
		return croppedBitmap;
	}

	/**
	 * Treats two ARGB ints as points in four-channel space and reports whether their Euclidean
	 * distance, as a fraction of the largest possible one, is above the given limit (0 to 1).
	 */
	private static final boolean colorDistanceExceeds(int color1, int color2, double maxAllowedDistance)
    {
	    // Extract 4 bytes per pixel
	    int a1 = (color1 & 0xFF000000) >>> 24;
	    int r1 = (color1 & 0xFF0000) >>> 16;
	    int g1 = (color1 & 0xFF00) >>> 8;
	    int b1 = (color1 & 0xFF);
	    int a2 = (color2 & 0xFF000000) >>> 24;
	    int r2 = (color2 & 0xFF0000) >>> 16;
	    int g2 = (color2 & 0xFF00) >>> 8;
	    int b2 = (color2 & 0xFF);

	    // Compute their distance
	    double distance = Math.sqrt(
	          (a1 - a2)*(a1 - a2)
	        + (r1 - r2)*(r1 - r2)
	        + (g1 - g2)*(g1 - g2)
	        + (b1 - b2)*(b1 - b2));

	    // Normalize by the largest possible distance,
	    // a.k.a. sqrt(255^2 * 4)
	    double distancePercent = distance / 510.0d;

	    return distancePercent > maxAllowedDistance;
    }
	
}
