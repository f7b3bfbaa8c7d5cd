/*
 * Confirm button handler that passes the line load task's item code, loaded line beans and
 * quantity views to a new save task and starts it.
 */
package talverix.android.apps.modules.pos.ticket;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	final TicketCart.LineLoadTask parent;

	ConfirmClickListener(TicketCart.LineLoadTask parent) {
		this.parent = parent;
	}
	
	// Starts the line update task with the loaded lines
	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.outer.new SaveTicketTask(parent.itemCode, parent.lineBeans, 
				parent.quantityViews).execute();
	}
}
