/*
 * Stores the expression reported by a multi-select spinner as the question's value each time the
 * selection changes.
 */
package talverix.android.apps.modules.sfa.question;

import talverix.android.apps.sql.MultiSpinner;

final class SpinnerSelectionListener implements MultiSpinner.MultiSpinnerListener {
    final Question question;

    SpinnerSelectionListener(Question question) {
        this.question = question;
    }

    @Override
    public void onItemsSelected(boolean[] selected, String expr) {
        // Only the expression is used; the per-item flags are ignored.
        question.setValue(expr);
    }
}
