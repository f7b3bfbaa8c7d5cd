package talverix.android.activity.soap;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Listen for click on {@link EditText} on date input form
 * 
 */
class DatePickerClickListener implements View.OnClickListener {
    
    /**
     * Supplies the context the date picker dialog is shown in.
     */
    final SOAPOBJFormActivity activity;
    /**
     * Tracing of the {@link EditText}
     */
    final EditText text;

    
    /**
     * Date {@link SimpleDateFormat}
     */
    final SimpleDateFormat format;
    
    /**
     * Constructor
     * 
     * @param text {@link EditText}
     * @param format {@link SimpleDateFormat} held on the text
     */
    DatePickerClickListener(SOAPOBJFormActivity activity,
            EditText text,SimpleDateFormat format) {
        this.activity = activity;
        this.text = text;
        this.format = format;
    }
    
    /**
     * Shows a date picker set to the current date
     * 
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // The picker always opens on today's date, not on the date already in the field.
        DatePickerDialog.OnDateSetListener dateListener = new DateSetListener(this);
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so it is passed
        // unchanged.
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        
        new DatePickerDialog(
                activity.activity,
                dateListener, 
                year, month, day).show();
    }
    
}
