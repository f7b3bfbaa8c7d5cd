/*
 * Handles the OK button of the date picker opened by DateTimeDateClickListener. It writes the
 * picked date to the date field, fills in a missing time, stores the combined date and time on the
 * question, and fires the field's focus listener so the change is noticed. The text fields use the
 * user formats, while the question value uses the system date-time format.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.util.TrackingDatePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

class DatePickerOkListener implements DialogInterface.OnClickListener {
        final DateTimeDateClickListener parent;
        final TrackingDatePickerDialog dialog;

        DatePickerOkListener(DateTimeDateClickListener parent, TrackingDatePickerDialog dialog) {
            super();
            this.parent = parent;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog1, int which) {
            // Starts from the current moment, so fields not set below, such as seconds, keep their
            // current values.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, dialog.getYear());
            calendar.set(Calendar.MONTH, dialog.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, dialog.getDay());
            //set date text field
            parent.dateText.setText(SQLBean.getUserDateFormat().format(calendar.getTime())); // the text shows the user format, the recorded value uses the system format
            //check time
            String time = parent.timeText.getText().toString().trim();
            if(time.length() == 0) { // The user tries to set the date for a time not set yet
                // Midnight is the default, so picking only a date stores that day at 00:00 and
                // shows 00:00 in the time field.
                time = "00:00";
                parent.timeText.setText(time);
            }
            //set question value
            try {
                Calendar timeCalendar = Calendar.getInstance();
                // Only hour and minute are taken from the parsed time. A parse failure is logged
                // and leaves the question value unchanged, although the date text has already been
                // written.
                timeCalendar.setTime(SQLBean.getUserTimeFormat().parse(time));
                calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
                parent.question.setValue(SQLBean.getSystemDateTimeFormat().format(calendar.getTime()));
            } catch (ParseException e) {
                LogUtils.trace("E", parent.activity, "DatePickerDialog-onDateSet", "date=" + time + " format=" + SQLBean.getSystemDateFormat().toPattern(), e);
            }
            // notify the change through the focus listener
            if (parent.dateText.getOnFocusChangeListener() != null) {
                // Calls the listener directly with hasFocus false, as if the field had just lost
                // focus.
                parent.dateText.getOnFocusChangeListener().onFocusChange(parent.dateText, false);
            } else {
                LogUtils.warn(parent.activity, "onDateSet", "listener not defined, change will not be notified");
            }
        }
    }
