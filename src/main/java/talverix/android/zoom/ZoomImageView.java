/*
 * Draws the part of a bitmap chosen by a ZoomState, scaled to the view, and redraws whenever that
 * state notifies. It owns the AspectQuotient, refreshing it from the view and bitmap sizes when an
 * image is set and on each layout. It then notifies the quotient's observers so a ZoomController
 * can re-clamp. Nothing is drawn until both an image and a zoom state are set.
 */
package talverix.android.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ZoomImageView extends View implements Observer {
	private Bitmap image;
	private final Rect srcRect = new Rect();
	private final Rect dstRect = new Rect();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final AspectQuotient aspectQuotient = new AspectQuotient();
	private ZoomState zoomState;
	
	public ZoomImageView(Context context) {
		super(context);
	}
	
	public void setImage(Bitmap image) {
		this.image = image;
		// Before the first layout the view size is 0, so this quotient is not a finite number
		// until onLayout recomputes it.
		aspectQuotient.updateQuotient(getWidth(), getHeight(), image.getWidth(), image.getHeight());
		aspectQuotient.notifyObservers();
		invalidate();
	}
	
	public void setZoomState(ZoomState zoomState) {
		if (this.zoomState != null)
			this.zoomState.deleteObserver(this);
		this.zoomState = zoomState;
		this.zoomState.addObserver(this);
		invalidate();
	}
	
	public AspectQuotient getAspectQuotient() {
		return aspectQuotient;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (image == null || zoomState == null)
			return;
		
		float q = aspectQuotient.getQuotient(); 		
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		int bitmapWidth = image.getWidth();
		int bitmapHeight = image.getHeight();
		float panX = zoomState.getX();
		float panY = zoomState.getY();
		// View pixels per bitmap pixel on each axis; for example, bound 2 with a 400-wide view and
		// an 800-wide bitmap gives zoomX 1.
		float zoomX = zoomState.getBoundX(q) * viewWidth / bitmapWidth;
		float zoomY = zoomState.getBoundY(q) * viewHeight / bitmapHeight;
		
		// The source rectangle is centered on the pan point and spans the view size divided by the
		// zoom. With panX 0.5 and the numbers above, it runs from 200 to 600.
		srcRect.left = (int)(panX * bitmapWidth - viewWidth / (zoomX * 2));
		srcRect.top = (int)(panY * bitmapHeight - viewHeight / (zoomY * 2));
		srcRect.right = (int)(srcRect.left + viewWidth / zoomX);
		srcRect.bottom = (int)(srcRect.top + viewHeight / zoomY);
		
		dstRect.left = 0;
		dstRect.top = 0;
		dstRect.right = viewWidth;
		dstRect.bottom = viewHeight;
		
		// Where the source runs past the bitmap, it is cut back to the edge and the destination
		// shrinks by that overrun times the zoom. That strip of the view stays empty instead of
		// stretching the image.
		if (srcRect.left < 0) {
			dstRect.left += -srcRect.left * zoomX;
			srcRect.left = 0;
		}
		
		if (srcRect.right > bitmapWidth) {
			dstRect.right -= (srcRect.right - bitmapWidth) * zoomX;
			srcRect.right = bitmapWidth;
		}
		
		if (srcRect.top < 0) {
			dstRect.top += -srcRect.top * zoomY;
			srcRect.top = 0;
		}
		
		if (srcRect.bottom > bitmapHeight) {
			dstRect.bottom -= (srcRect.bottom - bitmapHeight) * zoomY;
			srcRect.bottom = bitmapHeight;
		}
		
		canvas.drawBitmap(image, srcRect, dstRect, paint);
	}
	
	@Override
	protected void onLayout(boolean hasChanged, int left, int top, int right, int bottom) {
		super.onLayout(hasChanged, left, top, right, bottom);
		if (image == null)
			return;
		aspectQuotient.updateQuotient(right - left, bottom - top, image.getWidth(), image.getHeight());
		aspectQuotient.notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
}
