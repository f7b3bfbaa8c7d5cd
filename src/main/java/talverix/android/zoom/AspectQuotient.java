/*
 * Observable holding the image aspect divided by the view aspect; for example, a 200x100 image in
 * a 100x100 view gives 2. updateQuotient marks a change only for a new value, so callers must call
 * notifyObservers afterwards.
 */
package talverix.android.zoom;

import java.util.Observable;

public class AspectQuotient extends Observable {
	private float quotient;
	
	public float getQuotient() {
		return quotient;
	}
	
	public void updateQuotient(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
		final float imageAspect = imageWidth / imageHeight;
		final float screenAspect = viewWidth / viewHeight;
		
		float q = imageAspect / screenAspect;
		
		if (q != quotient) {
			quotient = q;
			setChanged();
		}
	}
}
