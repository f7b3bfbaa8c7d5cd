/*
 * Handles the OK button of the time picker opened by DateTimeTimeClickListener. It writes the
 * picked time to the time field, fills in a missing date with today, stores the combined date and
 * time on the question, and fires the time field's focus listener so the change is noticed. The
 * text fields use the user formats, while the question value uses the system date-time format.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.util.SfaTimePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

class TimePickerOkListener implements DialogInterface.OnClickListener {
        final DateTimeTimeClickListener parent;
        final SfaTimePickerDialog dialog;

        TimePickerOkListener(DateTimeTimeClickListener parent, SfaTimePickerDialog dialog) {
            super();
            this.parent = parent;
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog1, int which) {
            // Only hour and minute come from the dialog, so the calendar holds today's date until
            // the date field is applied below.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, dialog.getHour());
            calendar.set(Calendar.MINUTE, dialog.getMinute());
            //set time text field
            parent.timeText.setText(SQLBean.getUserTimeFormat().format(calendar.getTime())); // the text shows the user format, the recorded value uses the system format
            //check date
            String date = parent.dateText.getText().toString().trim();
            if(date.length() == 0) { // The user tries to set the time for a date not set yet
                // With no date entered, today's date in the user format is both shown and used.
                // For example, picking 14:30 with an empty date stores today at 14:30.
                date = SQLBean.getUserDateFormat().format(calendar.getTime());
                parent.dateText.setText(date);
            }
            //set question value
            try {
                Calendar dateCalendar = Calendar.getInstance();
                // The parsed date replaces year, month and day. On a parse failure, the question
                // keeps its old value while the time text has already changed.
                dateCalendar.setTime(SQLBean.getUserDateFormat().parse(date));
                calendar.set(Calendar.YEAR, dateCalendar.get(Calendar.YEAR));
                calendar.set(Calendar.MONTH, dateCalendar.get(Calendar.MONTH));
                calendar.set(Calendar.DAY_OF_MONTH, dateCalendar.get(Calendar.DAY_OF_MONTH));
                parent.question.setValue(SQLBean.getSystemDateTimeFormat().format(calendar.getTime()));
            } catch (ParseException e) {
                LogUtils.trace("E", parent.activity, "TimePickerDialog-onDateSet", "date=" + date + " format=" + SQLBean.getSystemDateFormat().toPattern(), e);
            }
            // notify the change through the focus listener
            if (parent.timeText.getOnFocusChangeListener() != null) {
                // Calls the listener directly with hasFocus false, as if the time field had just
                // lost focus.
                parent.timeText.getOnFocusChangeListener().onFocusChange(parent.timeText, false);
            } else {
                LogUtils.warn(parent.activity, "onTimeSet", "listener not defined, change will not be notified");
            }
        }
    }
