/*
 * Handles the process button. When the controller reports pending changes, it first asks for
 * confirmation in an alert titled with the command name, and ConfirmClickListener saves on yes.
 * Otherwise the form is saved at once.
 */
package talverix.android.apps.modules.wms.form;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.apps.config.DICConfig;

class ProcessClickListener implements android.view.View.OnClickListener {

	final WMSFormActivity activity;

	ProcessClickListener(final WMSFormActivity act) {
		this.activity = act;
	}

	@Override
	public void onClick(View v) {
		// confirm before?
		if(this.activity.controller.isDirty()) {
			// The No button has a null listener, so it only closes the alert and nothing is saved.
			new AlertDialog.Builder(this.activity).setIcon(android.R.drawable.ic_dialog_alert)
		        .setTitle(this.activity.commandName)
		        .setMessage(DICConfig.getLabel("warehouse_message_process"))
		        .setPositiveButton(DICConfig.getLabel("action_yes"), new ConfirmClickListener(this))
		        .setNegativeButton(DICConfig.getLabel("action_no"), null).show();
		} else
			this.activity.controller.saveForm();
	}
}
