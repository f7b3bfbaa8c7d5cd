/*
 * Opens the log viewer from the script error dialog's activity; as with any AlertDialog button,
 * the dialog closes afterwards.
 */
package talverix.android.apps.script;

import android.content.DialogInterface;

import talverix.android.apps.activity.info.LogsLauncher;

class ViewLogsClickListener implements android.content.DialogInterface.OnClickListener {

    final ScriptErrorDialog errorDialog;

    ViewLogsClickListener(ScriptErrorDialog scripterrordialog) {
        super();
        errorDialog = scripterrordialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
		LogsLauncher.open(errorDialog.activity);
    }
}
