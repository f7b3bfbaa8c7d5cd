package talverix.android.apps.modules.sfa.question;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text of a question's integer field into the question's value.
 */
final class IntegerTextWatcher implements TextWatcher {

    final Question question;

    IntegerTextWatcher(Question question) {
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
        // Typed digits are stored as they are; Question.getInt parses them.
        question.setValue(s.toString());
    }
}
