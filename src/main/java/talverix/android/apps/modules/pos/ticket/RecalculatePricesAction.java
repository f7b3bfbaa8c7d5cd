/*
 * Reprices every open line of a ticket after its customer changes. It refreshes the customer
 * status, then handles each line whose EAN is known: it loads that customer's rates into the
 * shared EAN bean and writes back the price, discount and net amount. Lines with unknown EANs are
 * logged and skipped. Totals are refreshed once at the end unless the cart is in the middle of an
 * update.
 */
package talverix.android.apps.modules.pos.ticket;

import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.utils.CartTicketUtils;
import talverix.android.apps.sql.SQLAction;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

class RecalculatePricesAction extends SQLAction {
	final TicketCart cart;	
		
	
	RecalculatePricesAction(TicketCart cart) {
		this.cart = cart;
	}

	@Override
	public void doAction(SQLBean bean) throws SQLException {
		
		this.cart.refreshCustomerStatus();

		LogUtils.debug(this, "doAction", "Recalculate ticket prices on change to customer '" + 
				bean.getString("codcli") + "'");

		// Lines are matched by ticket number only. rowid is selected first so that column 0 gives
		// each line's sequence key, which is used below.
		Cursor cursor = cart.cartActivity.getContentResolver().query(Constants.TABLE_TICKETL_OPEN, new String[]{"rowid, *"},
                "numero = ?", new String[]{bean.getString("numero")}, 
                null);

		while (cursor.moveToNext()) {
			
			String codean = cursor.getString(cursor.getColumnIndexOrThrow("codean"));
			
			if (!cart.eanBean.select(new String[]{codean})) {
				LogUtils.debug(this, "calculate_new_rates", "Article EAN '" + codean + "' not found in " + 
						Constants.tableOf(Constants.TABLE_POS_EANS));
				continue;
			}			
		
			// Rates are looked up with the cart header's codcli, not the bean passed in, so the
			// header must already hold the new customer.
			CartTicketUtils.loadCustomerRates(cart.eanBean, cart.headerBean.getString("codcli"));

			int seqno = cursor.getInt(0);
			double price = cart.eanBean.getDouble("price");
			double rateDiscount = cart.eanBean.getDouble("discount");
			// The user discount is read as a double, so a stored 12.5 stays 12.5.
			double userDiscount   =  cursor.getDouble(cursor.getColumnIndexOrThrow("descuen"));
			int units = cursor.getInt(cursor.getColumnIndexOrThrow("cantid_1"));
				
			// A user-entered discount overrides the customer rate. For example, user 0 and rate 5
			// gives 5, while user 10 and rate 5 gives 10.
			double discount = userDiscount != 0 ? userDiscount : rateDiscount;
			SQLBean update = new SQLBean(cart.lineBean, seqno);
			double originalTotal = update.getDouble("impnet");
			update.updateDouble("precio", price);
			// The abono flag is passed as false here whatever the document type.
			update.updateDouble("impnet", cart.computeLineAmount(units, price, discount, false));
			update.updateDouble("descuen", discount);
			
			LogUtils.debug(this, "doAction", "Recalculate price of EAN '" + codean + "' discount-user=" + userDiscount + 
					" discount-rate=" + rateDiscount + " from " + originalTotal + " to " + update.getDouble("impnet"));
		}
		cursor.close();

		if (!cart.isUpdating()) cart.refreshTotals(true);
	}
			
}
