/*
 * Runnable that puts the ticket-number drawable on the left of a text view, clearing the other
 * three sides. Because it changes a view, it has to run on the UI thread.
 */
package talverix.android.apps.modules.pos.ticket;

import android.widget.TextView;

import talverix.android.apps.R;

// Set the ticket number icon on the view.
class TicketIconRunnable implements Runnable {	
	final TicketCart cart;
	final TextView iconView;
	
	TicketIconRunnable(TicketCart c, TextView v) {
		this.cart = c;
		this.iconView = v;
	}
	
	@Override
	public void run() {
		iconView.setCompoundDrawablesWithIntrinsicBounds(
				cart.cartActivity.getResources().getDrawable(R.drawable.ic_ticket_number), null, null, null);
	}
}
