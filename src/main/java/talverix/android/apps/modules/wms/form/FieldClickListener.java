/*
 * Click handler bound to one RFColumn; it opens the activity's SOAP view for that column, the view
 * SoftReferenceTask also opens.
 */
package talverix.android.apps.modules.wms.form;

import android.view.View;

class FieldClickListener implements android.view.View.OnClickListener {

	final WMSFormActivity activity;
	final RFColumn item;
	
	FieldClickListener(final WMSFormActivity act, final RFColumn item) {
		this.activity = act;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.startSoapView(this.item);
	}
}
