/*
 * Turns single-pointer drags into calls on a ZoomController, which must be set before the first
 * move event. Movement is measured as a fraction of the view size since the previous event. In
 * ZOOM mode, the initial mode, a vertical drag zooms around the touch-down point. In PAN mode the
 * image follows the finger.
 */
package talverix.android.zoom;

import android.view.MotionEvent;
import android.view.View;

public class TouchController implements View.OnTouchListener {
	public enum Mode { PAN, ZOOM }
	
	private Mode mode = Mode.ZOOM;
	private ZoomController controller;
	private float lastX;
	private float lastY;
	private float downX, downY;
	
	public void setController(ZoomController controller) {
		this.controller = controller;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float dx = (event.getX() - lastX) / v.getWidth();
			final float dy = (event.getY() - lastY) / v.getHeight();
			// The factor is 20 to the power of minus dy, so dragging up a quarter of the view
			// height gives dy -0.25 and zooms by about 2.1.
			if (mode == Mode.ZOOM)
				controller.zoomAt((float)Math.pow(20, -dy), downX / v.getWidth(), downY / v.getHeight());
			else
				controller.pan(-dx, -dy);
				
			lastX = event.getX();
			lastY = event.getY();
			break;
		}

		return true;
	}
}
