/*
 * Wraps an EditText as a question widget; clearing empties the text and enabling toggles the
 * field.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

final class TextHolder extends QuestionWidget {
    final EditText text;

    TextHolder(View d, EditText text) {
        super(d);
        this.text = text;
    }

    @Override
    public void clear() {
        text.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        text.setEnabled(enabled);
    }

}
