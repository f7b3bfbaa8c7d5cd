/*
 * Recomputes a ticket line's net amount (impnet) from its precio, descuen and cantid_1 values and
 * the document type's abono flag, then refreshes the cart totals unless the cart reports it is
 * updating.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLAction;
import talverix.android.apps.sql.SQLBean;

class NetPriceAction extends SQLAction {
	final TicketCart cart;

	NetPriceAction(TicketCart outer) {
		this.cart = outer;
	}
	
	@Override
	public void doAction(SQLBean bean) {

		String codean = bean.getString("codean");

		// If the line's EAN is not in the POS EAN table, the method returns early and impnet keeps
		// its old value.
		if (!cart.eanBean.select(new String[]{codean})) {
			LogUtils.debug(this, "calculate_net_price", "Article EAN '" + codean + "' not found in " + 
					Constants.tableOf(Constants.TABLE_POS_EANS));
			return;
		}

		double price = bean.getDouble("precio");
		double discount = bean.getDouble("descuen");
		int units = bean.getInt("cantid_1");
		boolean abono = cart.documentTypeBean.getInt("abono") != 0;
		bean.updateDouble("impnet", cart.computeLineAmount(units, price, discount, abono));
		if (!cart.isUpdating()) cart.refreshTotals(true);
	
	}
}
