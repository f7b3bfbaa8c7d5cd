/*
 * Builds the script error dialog; ScriptRunner.showError posts it with runOnUiThread, so run
 * executes on the UI thread. The three button listeners read its fields to edit the script at the
 * error line, open the logs, or cancel.
 */
package talverix.android.apps.script;

import android.app.Activity;
import android.app.AlertDialog;

import bsh.EvalError;

import talverix.android.apps.config.DICConfig;

class ScriptErrorDialog implements Runnable {

	final EvalError e;
	final Activity activity;
	final String title;
	final String script;
	final ScriptRunner scriptRunner;

	ScriptErrorDialog(ScriptRunner scriptrunner, EvalError evalerror, Activity activity, String title, String script) {
		super();
		scriptRunner = scriptrunner;
		e = evalerror;
		this.activity = activity;
		this.title = title;
		this.script = script;
	}

	@Override
	public void run() {
		String message = e.getMessage();
		// Falls back to toString when the error carries no message, so the dialog still shows
		// text.
		if (message == null) {
			message = e.toString();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable: Back and outside taps do not close it, so one of the buttons must be
		// chosen.
		builder.setCancelable(false);
		builder.setPositiveButton(DICConfig.getLabel("action_edit"), new EditErrorClickListener(this));
		builder.setNeutralButton(DICConfig.getLabel("action_view_logs"), new ViewLogsClickListener(this));
		builder.setNegativeButton(DICConfig.getLabel("action_cancel"), new ErrorDialogCancelListener(this));
		builder.show();
	}
}
