/*
 * Wraps a RadioGroup as a question widget; clearing unchecks the group and enabling reaches each
 * button.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

final class RadioGroupHolder extends QuestionWidget {
    final RadioGroup grp;

    RadioGroupHolder(View d, RadioGroup grp) {
        super(d);
        this.grp = grp;
    }

    @Override
    public void clear() {
        // clearCheck notifies the group's listener with -1.
        grp.clearCheck();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Every child of the group must be a RadioButton, or the cast throws.
        for (int n = 0; n < grp.getChildCount(); n++) {
            RadioButton radioButton = (RadioButton) grp.getChildAt(n);
            radioButton.setEnabled(enabled);
        }
    }
}
