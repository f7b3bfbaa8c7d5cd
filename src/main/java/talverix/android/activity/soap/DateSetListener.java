/*
 * Writes the date picked in the dialog opened by DatePickerClickListener into that listener's
 * EditText, formatted with its SimpleDateFormat.
 */
package talverix.android.activity.soap;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * {@link DatePickerDialog.OnDateSetListener} for date picker
 * 
 */
class DateSetListener implements DatePickerDialog.OnDateSetListener {
    
    /**
     * {@link DatePickerClickListener} parent
     */
    final DatePickerClickListener parent;
    
    /**
     * Constructor
     * 
     * @param parent
     */
    DateSetListener(DatePickerClickListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onDateSet(DatePicker view,int year,int month,int day) {
        // Starts from the current moment, so only year, month and day are replaced. The present
        // time of day remains and shows up if the format pattern includes it.
        Calendar result = Calendar.getInstance();
        result.set(Calendar.YEAR, year);
        // The picker's month is zero-based, matching Calendar.MONTH, so it is set without
        // adjustment.
        result.set(Calendar.MONTH, month);
        result.set(Calendar.DAY_OF_MONTH, day);
        parent.text.setText(parent.format.format(result.getTime()));
    }
}
