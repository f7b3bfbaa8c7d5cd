/*
 * Starts a barcode scan for a form row, first storing the clicked row's position as the
 * controller's action code, then launching the scanner with request code 7.
 */
package talverix.android.apps.modules.wms.form;

import android.view.View;

import talverix.android.apps.util.BarcodeLauncher;

class BarcodeClickListener implements android.view.View.OnClickListener {

	final WMSFormActivity activity;
	final int position;
	
	BarcodeClickListener(final WMSFormActivity act, final int position) {
		this.activity = act;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
    	this.activity.controller.setActionCode(this.position);
    	// start scanner activity
    	BarcodeLauncher.startScan(this.activity, 7, "BARCODE.EAN_13");
	}
}
