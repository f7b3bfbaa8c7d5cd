/*
 * Connects the cart screen, its item adapter and the open ticket. refresh restarts the adapter's
 * loader for the adapter's current family code, and clear asks the adapter to reload. Line edits
 * go to the ticket only while it is open. The adapter is set after construction, so every adapter
 * call is guarded and getCount reports 0 until then. checkModifyAuth gates quantity changes behind
 * the "cart_modify_quantity" authorization and sends the user to the login screen when it is
 * missing.
 */
package talverix.android.apps.modules.pos.cart.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.activity.user.UserLoginActivity;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.adapter.CartPageController;
import talverix.android.apps.modules.pos.ticket.TicketCart;
import talverix.android.apps.sql.SQLBean;

import java.util.Arrays;

public class CartPresenter implements CartPageController{
	private CartItemsAdapter adapter; 
	private CartActivity activity;
	private TicketCart ticket; 
	
	public CartPresenter(CartActivity activity,TicketCart ticket){
		this.activity=activity;
		this.ticket=ticket;
	}
	
	public void setAdapter(CartItemsAdapter adapter){
		this.adapter=adapter;
	}
	
	@Override
	public void refresh() {
		if (adapter != null) {
			Bundle args = new Bundle();
			args.putString("codfam", adapter.getFamilyCode());
			// The loader arguments carry -1 as the selected position.
			args.putInt("selected_position", -1);
			activity.getLoaderManager().restartLoader(CartItemsAdapter.loaderId,
					args, adapter);
		}
	}

	@Override
	public void clear() {
		if (adapter != null){ 
			adapter.reload();
		}
	}

	@Override
	public void loadItems(Activity context, SQLBean bean, String[] elements) {
		// Only logs the element list and redraws the adapter; context and bean play no part here.
		LogUtils.debug(this, "changeCursorToTicket", "Set to ticket "+Arrays.asList(elements));
		if (adapter!=null) adapter.notifyDataSetChanged();
	}

	@Override
	public void setPosition(int pos) {}
	
	@Override
	public int getCount() {
		return adapter!=null?adapter.getCount():0;
	}
	
	public boolean checkModifyAuth(String code){
		boolean ret=true;
		if(!UserAuthorizations.checkAuthorized(activity,activity.getUserCode(),activity.getLoginCode(),
				"cart_modify_quantity")){
			ret=false;
			Intent i=new Intent(activity, UserLoginActivity.class);
			i.putExtra("EXTRA_CART_CODART", code);
			i.putExtra("EXTRA_CART_AUTH", "cart_modify_quantity");
			// The login screen opens asynchronously with request code 6 and the article code, so
			// false tells the caller not to apply the change now.
			activity.startActivityForResult(i, 6);
		}
		return ret;
	}
	
	public boolean editLine(String code){
		try{
			if (ticket.isOpenTicket()) {
				ticket.editLine(code);
				if (adapter!=null) adapter.notifyDataSetChanged(); 
			}
		}
		catch (Exception e) {
			LogUtils.showErrorDialog(activity, 
					"Error calling articleLineEdit", e, false);
		}
		// True is returned in every case, even when the ticket is closed or the edit failed.
		return true;
	}
}
