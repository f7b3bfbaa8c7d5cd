/*
 * Handles the cancel button of the location prompt: it cancels the dialog and finishes the hosting
 * activity when that activity is an EnableGPSSettingsActivty.
 */
package talverix.android.service.util;

import android.content.DialogInterface;

class GpsCancelListener implements DialogInterface.OnClickListener {
	
	final EnableGPSSettingsActivty.GpsDialogFragment dialog;
	
	GpsCancelListener (EnableGPSSettingsActivty.GpsDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        if (this.dialog.getActivity() instanceof EnableGPSSettingsActivty) {
            this.dialog.getActivity().finish();
        }
	}	

}
