/*
 * A long press starts a scan for EAN_13 barcodes through BarcodeLauncher from the owner fragment,
 * passing 4, and always consumes the event.
 */
package talverix.android.apps.modules.movements;

import android.view.View;

import talverix.android.apps.util.BarcodeLauncher;

class ScanLongClickListener implements View.OnLongClickListener {
	
	final MovementFragment owner;
	
	ScanLongClickListener(MovementFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		BarcodeLauncher.startScan(owner, 4, "BARCODE.EAN_13");
		return true;
	}

}
