/*
 * Copies the note field's text into the activity's note after every edit, so note follows the
 * field as it is typed.
 */
package talverix.android.apps.modules.exp;

import android.text.Editable;
import android.text.TextWatcher;

class NoteTextWatcher implements TextWatcher {

    final AddExpenseActivity activity;

    NoteTextWatcher(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads noteInput rather than the editable passed in, which gives the same text only while
        // this watcher is attached to noteInput.
        activity.note = activity.noteInput.getText().toString();
    }
}
