/*
 * Recomputes the stored net amount of one ticket line from its price, discount and units and the
 * document type's abono flag. It then refreshes totals unless the cart is updating. Lines whose
 * EAN is missing from the POS EAN table are logged and left unchanged.
 */
package talverix.android.apps.modules.pos.ticket;

import talverix.android.apps.Constants;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLAction;
import talverix.android.apps.sql.SQLBean;

class NewPriceAction extends SQLAction {

	final TicketCart cart;
	
	NewPriceAction(TicketCart cart) {
		this.cart = cart;
	}
	
	@Override
	public void doAction(SQLBean bean) {

		String codean = bean.getString("codean");

		if (!cart.eanBean.select(new String[]{codean})) {
			LogUtils.debug(this, "calculate_new_price", "Article EAN '" + codean + "' not found in " + 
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
