/*
 * Treats a pair of text fields as one widget. Both are cleared in place through their editable
 * text and enabled or disabled together, so they never get out of step.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class DualTextWidget extends QuestionWidget {

        final EditText firstText;
        final EditText secondText;

        DualTextWidget(View view, EditText firstText, EditText secondText) {
            super(view);
            this.firstText = firstText;
            this.secondText = secondText;
        }

        @Override
        public void clear() {
            firstText.getText().clear();
            secondText.getText().clear();
        }

        @Override
        public void setEnabled(boolean isEnabled) {
            firstText.setEnabled(isEnabled);
            secondText.setEnabled(isEnabled);
        }
    }
