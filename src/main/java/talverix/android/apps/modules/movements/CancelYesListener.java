/*
 * Click handler that sets the owning fragment's movement to the canceled state through
 * setMoveState and only then closes the dialog it belongs to.
 */
package talverix.android.apps.modules.movements;

import android.content.DialogInterface;

import talverix.android.apps.Constants;

class CancelYesListener implements DialogInterface.OnClickListener {
	
	
	final MovementFragment owner;
	
	CancelYesListener(MovementFragment owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.setMoveState(Constants.MOVEH_STATE_CANCELED);
		dialog.cancel();
	}

}
