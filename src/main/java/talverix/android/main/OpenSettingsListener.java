/*
 * Dialog button handler that opens the system security settings screen and then dismisses the
 * dialog, leaving the APK error activity open.
 */
package talverix.android.main;

import android.content.DialogInterface;
import android.content.Intent;

class OpenSettingsListener implements DialogInterface.OnClickListener {
	final APKErrorActivity activity;

	OpenSettingsListener(APKErrorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new  Intent();
		intent.setAction("android.settings.SECURITY_SETTINGS");
		activity.startActivity(intent);
		dialog.dismiss(); 
	}			
}
