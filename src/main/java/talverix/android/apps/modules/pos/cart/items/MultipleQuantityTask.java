/*
 * AsyncTask that runs CartItemLoader.getMultipleQuantity on a pool thread and hands its {multiple,
 * codean} array to the callback on the UI thread. If the query throws, the exception is kept and
 * shown in an error dialog, and the callback is not called.
 */
package talverix.android.apps.modules.pos.cart.items;

import android.os.AsyncTask;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.util.callback.Callback2;

class MultipleQuantityTask extends AsyncTask
{
	private Exception error;

	final CartItemLoader owner;
	final Callback2 callback;
	final String itemCode;
	
	MultipleQuantityTask (CartItemLoader owner, Callback2 callback, String itemCode) {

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
		deliver((Object[]) result);
	}
	
	protected Object[] compute(String[] params)
	{
		Object[] multiplequantity = null;
		try {
			 multiplequantity = owner.getMultipleQuantity(params[0]);
		} catch (Exception ex) { error=ex;}
		return multiplequantity;
	}
	protected void deliver (Object[] multiplequantity)
	{
		if (error == null)
		{
			callback.handle(itemCode, multiplequantity);
		} else {
			LogUtils.showErrorDialog(owner.activity, "setMultipleQuantity", error, true);
		}
	}
	
	
}
