/*
 * Click handler for the error dialog's mail button. It passes the dialog title and stack trace to
 * SystemInfo.sendReport, and any Exception thrown there is ignored, so the dialog stays open.
 */
package talverix.android.apps.log;

import android.app.Activity;
import android.view.View;

import talverix.android.apps.util.SystemInfo;

final class MailReportListener implements View.OnClickListener {
	final Activity activity;
	final String   title;
	final String   stackTrace;

	// Constructor
	MailReportListener(Activity activity, String title, String stackTrace) {
		this.activity   = activity;
		this.title      = title;
		this.stackTrace = stackTrace;
	}

	// Click
	@Override
	public void onClick(View v) {
		try {
			new SystemInfo(activity, null).sendReport(title, stackTrace);
		} catch (Exception ex) {
			// No fue posible enviar el mail
		}
	}
}
