/*
 * Positive-button handler of the process confirmation dialog; it saves the form through the
 * controller of the activity held by the parent ProcessClickListener.
 */
package talverix.android.apps.modules.wms.form;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	
	final ProcessClickListener parent;
	
	ConfirmClickListener(final ProcessClickListener parent) { this.parent = parent; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.parent.activity.controller.saveForm();
	}
}
