/*
 * Broadcast receiver that copies a scanned code into one form column, but only while that column's
 * edit text has focus.
 */
package talverix.android.apps.modules.wms.form;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanReceiver extends BroadcastReceiver {

	final WMSFormActivity activity;
	final RFColumn item;
	
	ScanReceiver(final WMSFormActivity act, final RFColumn item) {
		this.activity = act;
		this.item = item;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// retrieve scanned code to field
	    final String code = intent.getStringExtra("EXTRA_DATA_READ");
	    
	    // Surrounding whitespace from the scanner is trimmed; a missing extra gives null, which is
	    // passed to setDefault unchanged.
	    String text = (code != null) ? code.trim() : null;
	    
	    // set text if field has focus
		if(this.item.getEditText().hasFocus()) this.item.setDefault(text);
	}
	
}
