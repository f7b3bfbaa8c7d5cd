/*
 * Applies zoom and pan requests to its ZoomState, keeping zoom between 1 and 16 and the pan center
 * within limits, then notifies the state's observers. Positions are image fractions, with 0.5 at
 * the center. It observes an AspectQuotient, which must be set before zoomAt or pan, and re-clamps
 * when that quotient changes.
 */
package talverix.android.zoom;

import java.util.Observable;
import java.util.Observer;

public class ZoomController implements Observer {
	private final ZoomState zoomState = new ZoomState();
	private AspectQuotient aspectQuotient;
	
	public void setAspectQuotient(final AspectQuotient aspectQuotient) {
		if (this.aspectQuotient != null)
			this.aspectQuotient.deleteObserver(this);
		this.aspectQuotient = aspectQuotient;
		this.aspectQuotient.addObserver(this);
	}
	
	public ZoomState getZoomState() {
		return zoomState;
	}
	
	public void zoomAt(float z, float x, float y) {
		final float q = aspectQuotient.getQuotient();
		final float oldBoundX = zoomState.getBoundX(q);
		final float oldBoundY = zoomState.getBoundY(q);
		
		zoomState.setZoom(zoomState.getZoom() * z);
		clampZoom();
		
		final float newBoundX = zoomState.getBoundX(q);
		final float newBoundY = zoomState.getBoundY(q);
		// Shifts the center so the image point under x, y stays in place. For example, bound 1 to
		// 2 with x 1.0 moves the center by (1 - 0.5) * 0.5 = 0.25, from 0.5 to 0.75.
		zoomState.setX(zoomState.getX() + (1f / oldBoundX - 1f / newBoundX) * (x - 0.5f));
		zoomState.setY(zoomState.getY() + (1f / oldBoundY - 1f / newBoundY) * (y - 0.5f));
		clampPan();
		zoomState.notifyObservers();
	}
	
	public void pan(float dx, float dy) {
		final float q = aspectQuotient.getQuotient();
		// Dividing by the bound turns a view-fraction move into an image-fraction move, so the
		// same drag pans less when zoomed in.
		zoomState.setX(zoomState.getX() + dx / zoomState.getBoundX(q));
		zoomState.setY(zoomState.getY() + dy / zoomState.getBoundY(q));
		clampPan();
		zoomState.notifyObservers();
	}
	
	private float getMargin(float f) {
		// Half the hidden share of the image at bound f. For example, f 2 gives 0.25, so the
		// center may range from 0.25 to 0.75; at bound 1 or less the margin is 0 and the center
		// stays at 0.5.
		return Math.max(0f, 0.5f * ((f - 1f) / f));
	}
	
	private void clampZoom() {
		if (zoomState.getZoom() < 1f)
			zoomState.setZoom(1f);
		else if (zoomState.getZoom() > 16f)
			zoomState.setZoom(16f);
	}
	
	private void clampPan() {
		final float q = aspectQuotient.getQuotient();
		final float boundX = zoomState.getBoundX(q);
		final float boundY = zoomState.getBoundY(q);
		final float minX = 0.5f - getMargin(boundX);
		final float maxX = 0.5f + getMargin(boundX);
		final float minY = 0.5f - getMargin(boundY);
		final float maxY = 0.5f + getMargin(boundY);
		
		if (zoomState.getX() < minX)
			zoomState.setX(minX);
		if (zoomState.getX() > maxX)
			zoomState.setX(maxX);
		if (zoomState.getY() < minY)
			zoomState.setY(minY);
		if (zoomState.getY() > maxY)
			zoomState.setY(maxY);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Runs when the observed quotient notifies. Clamping here raises the state's initial zero
		// zoom to 1 and moves its zero center to 0.5, but it does not notify the state's
		// observers.
		clampZoom();
		clampPan();
	}
}
