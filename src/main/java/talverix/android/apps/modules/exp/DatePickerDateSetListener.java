/*
 * Stores the date picked in the dialog on the add-expense activity, both as epoch milliseconds and
 * as the text of its date field.
 */
package talverix.android.apps.modules.exp;

import android.app.DatePickerDialog;
import android.text.format.Time;
import android.widget.DatePicker;

class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {

    final DatePickerClickListener owner;

    DatePickerDateSetListener(DatePickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Time time = new Time();
        // Time.set with day, month and year gives midnight of that day in the default time zone;
        // the month stays zero-based.
        time.set(dayOfMonth, monthOfYear, year);
        // Passing true makes toMillis work out daylight saving itself rather than trust the isDst
        // field.
        long dateMillis = time.toMillis(true);
        owner.activity.dateMillis = dateMillis;
        StringBuilder dateBuilder = new StringBuilder();
        // Shown day first with a one-based month: day 5 and monthOfYear 2 read "5 / 3 / " followed
        // by the year.
        dateBuilder.append(dayOfMonth).append(" / ").append(monthOfYear + 1).append(" / ").append(year);
        owner.activity.dateText.setText(dateBuilder.toString());
    }
}
