/*
 * Wraps a single-choice spinner as a question widget; clearing selects position 0 and enabling
 * only shows or hides it.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.Spinner;

final class SpinnerHolder extends QuestionWidget {
    final Spinner spinner;

    SpinnerHolder(View d, Spinner spinner) {
        super(d);
        this.spinner = spinner;
    }

    @Override
    public void clear() {
        // Position 0 serves as the cleared state, so clearing assumes the adapter has at least one
        // entry.
        spinner.setSelection(0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // INVISIBLE hides the spinner but keeps the space it takes in the layout.
        spinner.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

}
