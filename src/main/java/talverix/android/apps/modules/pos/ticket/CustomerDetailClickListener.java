/*
 * Opens a query screen over the customers table, filtered to the single customer code given and
 * titled with that code.
 */
package talverix.android.apps.modules.pos.ticket;

import android.view.View;

import talverix.android.apps.Constants;
import talverix.android.apps.IntentFactory;

class CustomerDetailClickListener implements View.OnClickListener {
	final TicketCart cart;
	final String customerCode;
	
	CustomerDetailClickListener(TicketCart cart, String customerCode) {
		this.cart = cart;
		this.customerCode = customerCode;
	}
	
	@Override
	public void onClick(View view) {
		
		// Quotes are doubled so the code stays inside its SQL literal
		String quotedCode = this.customerCode != null ? this.customerCode.replace("'", "''") : null;
		// The title uses the raw code, while the WHERE clause uses the quote-doubled copy, so both
		// refer to the same customer.
		IntentFactory.openQueryWithTitle(
				cart.cartActivity, -1,				
				"SELECT * FROM " + Constants.tableOf(Constants.TABLE_CUSTOMERS) +
				" WHERE customer_code = '" + quotedCode + "'",
				customerCode, true);
	}
}
