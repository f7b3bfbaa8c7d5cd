/*
 * Wraps a layout of check boxes as one question widget, so clearing and enabling reach every box
 * in the group together.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

final class CheckBoxGroupHolder extends QuestionWidget {
    final LinearLayout layout;

    CheckBoxGroupHolder(View d, LinearLayout layout) {
        super(d);
        this.layout = layout;
    }

    @Override
    public void clear() {
        // Every child of the layout must be a CheckBox, or the cast throws. Unchecking a box that
        // was checked runs any checked-change listener attached to it.
        for (int n = 0; n < layout.getChildCount(); n++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(n);
            checkBox.setChecked(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int n = 0; n < layout.getChildCount(); n++) {
            CheckBox checkBox = (CheckBox) layout.getChildAt(n);
            checkBox.setEnabled(enabled);
        }
    }

}
