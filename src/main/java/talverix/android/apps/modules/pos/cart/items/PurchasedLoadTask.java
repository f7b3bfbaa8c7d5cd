/*
 * AsyncTask that counts, through CartItemLoader.getPurchased, the units of an item already on the
 * current ticket, then passes the Integer to the callback on the UI thread. getPurchased has no
 * cache, so each task queries again. If it throws, the exception is shown in a dialog and the
 * callback is not called.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.callback.Callback2;

class PurchasedLoadTask extends AsyncTask
{
	private Exception error;

	final CartItemLoader owner;
	final Callback2 callback;
	final String itemCode;
	
	PurchasedLoadTask (CartItemLoader owner, Callback2 callback, String itemCode) {
		super();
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
		deliver((Integer) result);
	}
	
	protected Integer compute(String[] params)
	{
		Integer purchased = null;
		try {
			 // The int result is boxed here, so purchased stays null only when getPurchased
			 // throws.
			 purchased = owner.getPurchased(params[0]);
		} catch (Exception ex) { error=ex;}
		return purchased;
	}
	protected void deliver (Integer purchased)
	{
		if (error == null)
		{
			callback.handle(itemCode, purchased);
		} else {
			LogUtils.showErrorDialog(owner.activity, "setPurchased", error, true);
		}
	}
	
	
}
