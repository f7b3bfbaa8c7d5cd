/*
 * Shared contract through which callers show loading, pass image byte arrays or one bitmap, and
 * set the colour-mode flag on either image view.
 */
package talverix.android.apps.modules.pos.cart.sharedviews;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface ImageDisplay {
	public void showLoading();
	public void setImageBytes(int imgSize , ArrayList imgBytes ,boolean isPriceChange );
	public void setBitmap(Bitmap bitmap ,int maxImageWidth,boolean isPriceChange);
	public boolean getFoundColors();
	public void setFoundColors(boolean val);
}
