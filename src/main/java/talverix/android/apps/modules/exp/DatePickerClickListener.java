/*
 * Opens a date picker preset to the day given at construction. The chosen date goes to a
 * DatePickerDateSetListener, which writes it back to this listener's activity.
 */
package talverix.android.apps.modules.exp;

import android.app.DatePickerDialog;
import android.view.View;

class DatePickerClickListener implements View.OnClickListener {

    final AddExpenseActivity activity;
    final int year;
    final int month;
    final int day;

    /**
     * month is zero-based as DatePickerDialog expects. The fields are final, so each opening
     * starts from this date, not from the last pick.
     */
    DatePickerClickListener(AddExpenseActivity activity, int year, int month, int day) {
        this.activity = activity;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public void onClick(View view) {
        DatePickerDialog dlgCalendar =
                new DatePickerDialog(activity.activity, new DatePickerDateSetListener(this), year, month, day);
        dlgCalendar.setMessage("Choose the date");
        dlgCalendar.show();
    }
}
