/*
 * Writes the string "true" or "false" to the question on every check change, so the stored value
 * follows the box.
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.CompoundButton;

final class QuestionCheckListener implements CompoundButton.OnCheckedChangeListener {

        final Question question;

        QuestionCheckListener(Question question) {
            super();
            this.question = question;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String value = isChecked ? "true" : "false";
            question.setValue(value);
        }
    }
