/*
 * Long-press handler for the closed tickets list. It passes the pressed TicketItem to the
 * activity's deleteTicket and consumes the event by returning true.
 */
package talverix.android.apps.modules.pos.ticket;

import android.view.View;
import android.widget.AdapterView;

class TicketLongClickListener implements AdapterView.OnItemLongClickListener {
	final SyncTicketActivity activity;

	TicketLongClickListener(SyncTicketActivity a) {
		this.activity = a;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView adapter, View view, int pos, long id) {
		SyncTicketActivity.TicketItem ticket = (SyncTicketActivity.TicketItem) adapter.getAdapter().getItem(pos);
		activity.deleteTicket(ticket);
		return true;
	}
	
}
