/*
 * Keeps the activity's category code in step with the checked radio button by mapping the button
 * id back through categoryIndexByCode.
 */
package talverix.android.apps.modules.exp;

import android.widget.RadioGroup;

class CategoryCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final AddExpenseActivity activity;

    CategoryCheckedListener(AddExpenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int position) {
        // Radio button ids are the category index offset by 100
        for (String code : activity.categoryIndexByCode.keySet()) {
            // Button id 103 matches index 3. If no code maps to the index, the previous code is
            // kept.
            if (activity.categoryIndexByCode.get(code) == position - 100) {
                activity.categoryCode = code;
            }
        }
    }
}
