/*
 * Handles a click on a ticket's document-type button by making that serie and numero in the given
 * table the TicketCart's active ticket, showing an error dialog on failure.
 */
package talverix.android.apps.modules.pos.ticket;

import android.net.Uri;
import android.view.View;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.cart.CartActivity;

class TicketTypeClickListener implements View.OnClickListener{

	final TicketListLayout owner;
	final TicketCart selector;
	final Uri uri;
	final String serie;
	final int numero;
	final CartActivity activity;
	
	TicketTypeClickListener(TicketListLayout owner,TicketCart selector,Uri uri,String serie,int numero,CartActivity activity){
		this.owner=owner;
		this.selector=selector;
		this.uri=uri;
		this.serie=serie;
		this.numero=numero;
		this.activity=activity;
	}

	@Override
	public void onClick(View v) {
		
		try {
			selector.setActiveTicket(uri,serie,numero);
		} catch (Exception e) {
			LogUtils.showErrorDialog(activity,"selecting ticket",e, false);	
		}
		// Runs even after a failure, so the list always closes.
		owner.dialog.cancel();
		
	}

}
