/*
 * Shows a dialog holding a 200-by-200-pixel color wheel: a ring painted with a hue sweep around a
 * filled center disc in the current color. Dragging anywhere outside the disc recolors the disc
 * from the touch angle, and lifting a press that began in the disc reports that color. The wheel
 * reports to a PickerListener built in onCreate, which hands the color to the caller's listener
 * and then dismisses the dialog.
 */
package talverix.android.trends.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	OnColorPickedListener listener; 
	
		
	public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

	private int initialColor;
	public ColorPickerDialog(Context context, OnColorPickedListener listener,
			int initalColor) {
        super(context);

        this.listener = listener;
		this.initialColor = initalColor;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // The wheel gets the wrapper rather than the caller's listener so that a pick also closes
        // the dialog.
        OnColorPickedListener l = new PickerListener(ColorPickerDialog.this);        
        setContentView(new ColorWheel(getContext(), l, initialColor));
        setTitle("Pick a Color");
        
	}

	private static class ColorWheel extends View {

		private OnColorPickedListener listener;
		private Paint centerPaint; 
		/**
		 * pressed is true while a gesture that began inside the center disc is in progress;
		 * highlighted tracks whether that finger is still over the disc.
		 */
		private boolean pressed; 
		private boolean highlighted;
		
		/**
		 * The stops begin and end with red so the sweep closes without a seam; colorAt maps touch
		 * angles onto this same array.
		 */
		private final int[] colors = new int[] { 
				0xFFFF0000, 
				0xFFFF00FF, 
				0xFF0000FF, 
				0xFF00FFFF, 
				0xFF00FF00, 
				0xFFFFFF00, 
				0xFFFF0000 };

		private Paint ringPaint;

		ColorWheel(Context context, OnColorPickedListener listener, 
				int initialColor) {
			super(context);
			this.listener = listener;
			
			// The sweep is centred at the origin, which onDraw moves to the wheel's centre, and
			// runs clockwise from the positive x axis, the same way the angle in onTouchEvent
			// grows.
			Shader colorizer = new SweepGradient(
					0, 0, 
					colors, null);
			
			ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setShader(colorizer);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(32);
            
            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(initialColor);
            centerPaint.setStrokeWidth(5);

		}

		@Override
		protected void onDraw(Canvas canvas) {

			// The ring is stroked 32 pixels wide, so its centre line sits at radius 100 - 16 = 84
			// and it covers radii 68 to 100, filling the 200-pixel view.
			float r = 100 - ringPaint.getStrokeWidth() * 0.5f;
			canvas.translate(100, 100);
			final RectF rect = new RectF(-r, -r, r, r);
			canvas.drawOval(rect, ringPaint);
			canvas.drawCircle(0, 0, 32, centerPaint);

			if (pressed) {

                // Setting alpha changes the paint's color, so the color is saved and restored
                // after the outline; the outline has radius 5 + 32 = 37, fully opaque while the
                // finger is over the disc and half opaque once it slides off.
                int color = centerPaint.getColor();
				centerPaint.setStyle(Paint.Style.STROKE);

				if (highlighted) {
					centerPaint.setAlpha(0xFF); //255
				} else {
					centerPaint.setAlpha(0x80);
				}

				canvas.drawCircle(0, 0, centerPaint.getStrokeWidth() + 32,
						centerPaint);
				centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(color); // set back to original

			}

		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

			// Fixed pixel size whatever the measure specs say; the 100-pixel offsets in onDraw and
			// onTouchEvent depend on it.
			setMeasuredDimension(200, 200);

		}

		private int lerp(int a, int b, float x) {

			return a + Math.round(x * (b - a));

		}

		/**
		 * Blends linearly between the two stops around t: for t = 0.25, p = 1.5, i = 1 and u =
		 * 0.5, and blending 0xFFFF00FF with 0xFF0000FF gives red 255 + round(-127.5) = 128, so
		 * argb(255, 128, 0, 255). With t below 1, i is at most 5, so i + 1 stays inside the array.
		 */
		private int colorAt(int[] colors, float t) {

			if (t <= 0.) {

			    return colors[0];
			  	
			}
			else if (t >= 1.) {
				
			    return colors[colors.length - 1];
			
			}
			else {

			    final float p = t * (colors.length - 1);
			    final int i = (int) p;
			    final float u = p - i;
			    final int c0 = colors[i];
			    final int c1 = colors[i + 1];
			    final int a = lerp(Color.alpha(c0), Color.alpha(c1), u);
			    final int r = lerp(Color.red(c0), Color.red(c1), u);
			    final int g = lerp(Color.green(c0), Color.green(c1), u);
			    final int b = lerp(Color.blue(c0), Color.blue(c1), u);

			    return Color.argb(a, r, g, b);
				
			}

		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
		    float x = event.getX() - 100;
		    float y = event.getY() - 100;
		    boolean inCenter = Math.sqrt(x * x + y * y) <= 32;

		    switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
			pressed = inCenter;
			if (inCenter) {
			    highlighted = true;
			
			    invalidate();
			    break;
			}
			// a press on the ring picks a color right away
			
			case MotionEvent.ACTION_MOVE:
			
				if (pressed) {
				
					if (highlighted != inCenter) {
					
						highlighted = inCenter;
					    
					    invalidate();
					
					}
				
				} else {
					
					// atan2 returns (-pi, pi] with y growing downward, so dividing by 2 pi and
					// wrapping negatives gives v in [0, 1) clockwise from the right; a touch
					// straight below the centre gives v = 0.25.
					float a = (float) Math.atan2(y, x);
					
					float v = a / 6.283185F;
					
					if (v < 0) { 
						v += 1; 
					}
				
					centerPaint.setColor(colorAt(colors, v));
				    
					invalidate();
				
				}

				break;
			
			case MotionEvent.ACTION_UP:
			
				// Only a press that began in the disc and ends there reports a color; sliding off
				// before lifting drops the pick but still clears pressed.
				if (pressed) {
					
				    if (inCenter) {
				    
				    	listener.onColorPicked(centerPaint.getColor());
				    
				    }
				    
				    pressed = false;
				    
				    invalidate();
				
				}
			
				break;
		
			default:
			
				break;
		    
			}
			
			// Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
			// coming to this view.
			return true;
		
		}

	}

}
