/*
 * Click handler that only cancels the dialog it belongs to; it changes nothing on the owning
 * fragment or its movement.
 */
package talverix.android.apps.modules.movements;

import android.content.DialogInterface;

class CancelNoListener implements DialogInterface.OnClickListener {
	
	
	final MovementFragment owner;
	
	CancelNoListener(MovementFragment owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
