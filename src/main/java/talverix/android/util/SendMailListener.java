/*
 * Click handler for the error dialog's report button that passes the message and stack trace to
 * the application's settings object to be sent. Any exception from the cast or the send is wrapped
 * and shown as an error instead of escaping the click.
 */
package talverix.android.util;

import android.app.Activity;
import android.view.View;

import talverix.android.errors.WrappedException;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;

final class SendMailListener implements View.OnClickListener {
	final Activity context;
	final String message;
	final String detail;

	SendMailListener(Activity context, String message, String detail) {
		super();
		this.context = context;
		this.message = message;
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		try {
			// The application context must be a mainApplication; otherwise the cast fails and the
			// catch below reports it.
			mainApplication app = (mainApplication) context.getApplicationContext();
			app.getSettings().sendReport(app, message, detail);
		} catch (Exception e) {
			LogUtils2.showError(context, "sendMail", new WrappedException(e), false);
		}

	}
}
