/*
 * AsyncTask that decodes an item's image through CartItemLoader.getImage on a pool thread, caches
 * a non-null result in the owner's bitmap cache, and passes the bitmap, possibly null, to the
 * callback on the UI thread. If decoding throws, the exception is kept and shown in a dialog
 * instead of calling the callback.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.BitmapWrapper;
import talverix.android.apps.util.callback.Callback2;

class ImageLoadTask extends AsyncTask
{
	/**
	 * Written by compute on the pool thread and read by deliver on the UI thread; AsyncTask orders
	 * the two so deliver sees it.
	 */
	private Exception error;

	final CartItemLoader owner;
	final Callback2 callback;
	final String itemCode;
	
	ImageLoadTask (CartItemLoader owner, Callback2 callback, String itemCode) {

		this.owner = owner;
		this.callback = callback;
		this.itemCode = itemCode;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return compute((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		deliver((Bitmap) result);
	}
	
	protected Bitmap compute(String[] params)
	{
		Bitmap bmp = null;
		try {
			 bmp = owner.getImage(params[0]);
			 // Null results are not cached, so items without an image are queried again on each
			 // request.
			 if (bmp != null)
			 {
				 synchronized (owner.bitmapCache) {
					owner.bitmapCache.put(params[0], new BitmapWrapper(bmp));
				 } //put image in cache	 
			}
		} catch (Exception ex) { error=ex;}
		return bmp;
	}
	protected void deliver (Bitmap bmp)
	{
		if (error == null)
		{
			callback.handle(itemCode, bmp);
		} else {
			LogUtils.showErrorDialog(owner.activity, "setMultipleQuantity", error, true);
		}
	}
	
	
}
