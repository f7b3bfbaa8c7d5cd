/*
 * Handles the positive button of the location prompt: it starts the system location-source
 * settings screen through the owning dialog fragment and does not finish the prompting activity.
 */
package talverix.android.service.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class GpsSettingsListener implements DialogInterface.OnClickListener {
	
	final EnableGPSSettingsActivty.GpsDialogFragment dialog;
	
	GpsSettingsListener (EnableGPSSettingsActivty.GpsDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    dialog.startActivity(intent);
	}	

}
