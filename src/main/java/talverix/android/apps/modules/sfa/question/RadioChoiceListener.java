/*
 * Copies the key of the selected radio choice into the question's value whenever the radio group
 * selection changes.
 */
package talverix.android.apps.modules.sfa.question;

import android.widget.RadioGroup;

import talverix.android.apps.sql.SQLChoice;

import java.util.ArrayList;

final class RadioChoiceListener implements RadioGroup.OnCheckedChangeListener {
    final ArrayList            choices;
    final Question                 question;
    
    RadioChoiceListener(ArrayList choices, Question question) {
        this.choices = choices;
        this.question = question;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup reports -1 after clearCheck, and in that case the value keeps what it last
        // held.
        if (checkedId != -1) {
            // The checked id is used as an index into choices, so each radio button id must equal
            // its choice's position in the list.
            SQLChoice choice = (SQLChoice) choices.get(checkedId);
            question.setValue(choice.getKey());
        }
    }
}
