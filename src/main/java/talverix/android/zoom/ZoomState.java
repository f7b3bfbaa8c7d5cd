/*
 * Observable pan center and zoom factor; each setter marks a change only for a new value, and
 * observers hear of it only on notifyObservers. For quotient 2 and zoom 3, getBoundX gives 3 and
 * getBoundY gives 1.5.
 */
package talverix.android.zoom;

import java.util.Observable;

public class ZoomState extends Observable {
	private float x;
	private float y;
	private float zoom;
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getZoom() {
		return zoom;
	}
	
	public float getBoundX(final float q) {
		return Math.min(zoom, zoom * q);
	}
	
	public float getBoundY(final float q) {
		return Math.min(zoom, zoom / q);
	}
	
	public void setX(final float x) {
		if (x != this.x) {
			this.x = x;
			setChanged();
		}
	}
	
	public void setY(final float y) {
		if (y != this.y) {
			this.y = y;
			setChanged();
		}
	}
	
	public void setZoom(final float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
