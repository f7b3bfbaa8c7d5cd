package talverix.android.apps.modules.sfa.question;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text of a question's decimal field into the question's value.
 */
final class DoubleTextWatcher implements TextWatcher {

    final Question question;

    DoubleTextWatcher(Question question) {
        this.question = question;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typed text is stored as it is; Question.getDouble parses it with the same number format that shows it.
        question.setValue(s.toString());
    }
}
