/*
 * Widget for questions with no input view; clearing and enabling do nothing.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

final class EmptyQuestionWidget extends QuestionWidget {
    EmptyQuestionWidget(View view) {
        super(view);
    }

    @Override
    public void clear() {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }
}
