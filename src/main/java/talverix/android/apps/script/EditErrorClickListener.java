package talverix.android.apps.script;

import android.content.DialogInterface;

import talverix.android.apps.activity.info.ErrorInfoLauncher;

class EditErrorClickListener implements android.content.DialogInterface.OnClickListener {


	final ScriptErrorDialog errorDialog;

	EditErrorClickListener(ScriptErrorDialog scripterrordialog) {
		super();
		errorDialog = scripterrordialog;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		int lineNumber = errorDialog.e.getErrorLineNumber();
		if (lineNumber == -1) {
			String message = errorDialog.e.toString();
			int pos = message.indexOf("Lexical error at line ");
			int second = message.indexOf(",", pos);
			// The prefix must be found after index 0, with a comma somewhere after it.
			if (pos < second && pos > 0) {
				try {
					lineNumber = Integer.parseInt(message.substring(pos + "Lexical error at line ".length(), second));
				} catch (NumberFormatException e2) {
					e2.printStackTrace();
				}
			}
		}

		ErrorInfoLauncher.launch(errorDialog.activity, errorDialog.script, errorDialog.e.getMessage(), lineNumber);
	}
}
