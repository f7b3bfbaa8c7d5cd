/*
 * Wraps a plain button as a question widget that has no answer of its own, so clearing changes
 * nothing and only enabling is passed on.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.Button;

final class ButtonHolder extends QuestionWidget {
    final Button buttonView;

    ButtonHolder(View d, Button v) {
        super(d);
        buttonView = v;
    }

    @Override
    public void clear() {
        // do nothing
    }

    @Override
    public void setEnabled(boolean enabled) {
        buttonView.setEnabled(enabled);
    }
}
