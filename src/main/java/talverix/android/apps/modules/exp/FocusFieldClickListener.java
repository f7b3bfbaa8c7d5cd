/*
 * On click, moves focus to the activity's noteInput field, so tapping this view starts note
 * editing.
 */
package talverix.android.apps.modules.exp;

import android.view.View;

class FocusFieldClickListener implements View.OnClickListener {

    final AddExpenseActivity activity;

    FocusFieldClickListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.noteInput.requestFocus();
    }
}
