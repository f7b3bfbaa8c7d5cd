package talverix.android.apps.modules.sfa.question;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text of a question's free text field into the question's value.
 */
final class QuestionTextWatcher implements TextWatcher {

    final Question question;

    QuestionTextWatcher(Question question) {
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
        // The whole text is stored after every edit.
        question.setValue(s.toString());
    }
}
