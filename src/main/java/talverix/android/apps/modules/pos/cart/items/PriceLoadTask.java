/*
 * AsyncTask that fetches an item's {min, max} price pair through CartItemLoader.getPrices, which
 * reads and fills the price cache, and delivers it to the callback on the UI thread. If the lookup
 * throws, the exception is shown in an error dialog and the callback is skipped.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.callback.Callback2;

class PriceLoadTask extends AsyncTask
{
	private Exception error;

	final CartItemLoader owner;
	final Callback2 callback;
	final String itemCode;
	
	PriceLoadTask (CartItemLoader owner, Callback2 callback, String itemCode) {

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
		deliver((double[]) result);
	}
	
	protected double[] compute(String[] params)
	{
		double[] prices = null;
		try {
			 prices = owner.getPrices(params[0]);
		} catch (Exception ex) { error=ex;}
		return prices;
	}
	protected void deliver ( double[] prices)
	{
		if (error == null)
		{
			callback.handle(itemCode, prices);
		} else {
			LogUtils.showErrorDialog(owner.activity, "setPrices", error, true);
		}
	}
	
	
}
