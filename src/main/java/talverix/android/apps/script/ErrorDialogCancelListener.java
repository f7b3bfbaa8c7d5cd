/*
 * Closes the script error dialog; the dialog is built non-cancelable, so Back does not close it
 * but this button does.
 */
package talverix.android.apps.script;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements android.content.DialogInterface.OnClickListener {

    final ScriptErrorDialog errorDialog;

    ErrorDialogCancelListener(ScriptErrorDialog scripterrordialog) {
        super();
        errorDialog = scripterrordialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
