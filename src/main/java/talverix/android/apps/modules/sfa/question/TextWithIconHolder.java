/*
 * Wraps a LinearLayout that holds an EditText and an icon as one question widget. Clearing empties
 * the text, and enabling toggles both children.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class TextWithIconHolder extends QuestionWidget {
    TextWithIconHolder(View d) {
        super(d);
    }

    @Override
    public void clear() {
        // The composite must have the EditText at index 0; the local variable named view hides the
        // inherited view field.
        LinearLayout composite = ((LinearLayout) view);
        EditText view = (EditText) composite.getChildAt(0);
        view.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        LinearLayout composite = ((LinearLayout) view);
        EditText view = (EditText) composite.getChildAt(0);
        // The icon must be at index 1, and it is enabled or disabled together with the text.
        ImageView imageView = (ImageView) composite.getChildAt(1);
        view.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }
}
