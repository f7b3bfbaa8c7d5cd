/*
 * Adapts a CheckBox to the question widget contract: clearing unchecks the box and enabling or
 * disabling is passed straight to it.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxWidget extends QuestionWidget {

        final CheckBox checkBox;

        CheckBoxWidget(View view, CheckBox checkBox) {
            super(view);
            this.checkBox = checkBox;
        }

        @Override
        public void clear() {
            checkBox.setChecked(false);
        }

        @Override
        public void setEnabled(boolean newValue) {
            checkBox.setEnabled(newValue);
        }
    }
