/*
 * Wraps one text field whose clear and enable actions apply only when the widget is clearable;
 * when it is not, both calls do nothing, so the field keeps its text and enabled state.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class ClearableTextWidget extends QuestionWidget {
        final boolean clearable;
        final EditText textField;

        ClearableTextWidget(View view, boolean clearable, EditText textField) {
            super(view);
            this.clearable = clearable;
            this.textField = textField;
        }

        @Override
        public void clear() {
            if(clearable) {
                textField.setText("");
            }
        }

        @Override
        public void setEnabled(boolean newValue) {
            if(clearable) {
                textField.setEnabled(newValue);
            }
        }
    }
