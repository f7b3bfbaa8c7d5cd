/*
 * Passes a click on its view on to the image source spinner, opening its choices as if the spinner
 * had been tapped.
 */
package talverix.android.apps.modules.exp;

import android.view.View;

class PerformClickListener implements View.OnClickListener {

    final AddExpenseActivity activity;

    PerformClickListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.imageSourceSpinner.performClick();
    }
}
