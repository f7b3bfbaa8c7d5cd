/*
 * Wraps a multi-select spinner as a question widget, with clearing and enabling delegated to the
 * spinner.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;

import talverix.android.apps.sql.MultiSpinner;

final class MultiSpinnerHolder extends QuestionWidget {
    final MultiSpinner spinner;

    MultiSpinnerHolder(View d, MultiSpinner multiSpinner) {
        super(d);
        this.spinner = multiSpinner;
    }

    @Override
    public void clear() {
        spinner.clearSelection();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling hides the spinner but keeps its layout space, because INVISIBLE is used
        // instead of GONE.
        spinner.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
