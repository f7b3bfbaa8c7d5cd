package talverix.android.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the editor's fields after each edit and enables the dialog's OK button only while
 * they are valid.
 */
class ValidationTextWatcher implements TextWatcher {

    private final RecordEditor editor;
    private final AlertDialog dialog;

    ValidationTextWatcher(RecordEditor editor, AlertDialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(editor.isValid());
    }
}
