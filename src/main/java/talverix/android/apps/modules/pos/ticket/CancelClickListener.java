/*
 * Dialog button listener that closes without doing anything; the line load task it receives is
 * only stored.
 */
package talverix.android.apps.modules.pos.ticket;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final TicketCart.LineLoadTask parent;

	CancelClickListener(TicketCart.LineLoadTask parent) {
		this.parent = parent;
	}

	// Does nothing
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
