/*
 * Shows a question as a single action button and returns it to its default label when the question
 * has no value. The other holders in this package follow the same pattern of overriding clear and
 * setEnabled.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.Button;

import talverix.android.apps.config.DICConfig;

final class ActionButtonHolder extends QuestionWidget {
    final Question question;
    final Button button;

    ActionButtonHolder(View d, Question question, Button button) {
        super(d);
        this.question = question;
        this.button = button;
    }

    @Override
    public void clear() {
        // With no value the button shows the question's own ask text, or the configured label when
        // there is none. Otherwise it shows the stored value.
        if (question.isNull()) {
            String label = question.getAskText() != null ? question.getAskText() : DICConfig.getLabel("survey_action_new_order");
            button.setText(label);
        } else
            button.setText(question.getValue());
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
    }

}
