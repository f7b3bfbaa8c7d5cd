/*
 * Opens a date picker when a date field is clicked, starting from the date already in that field
 * or from today. The dialog gets three buttons. Cancel closes it, clear uses the reset listener
 * from QuestionWidget for this question and field, and OK hands the dialog to
 * DatePickerOkListener, which then reads the question and fields stored here.
 */
package talverix.android.apps.modules.sfa.question;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.util.TrackingDatePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Listens to clicks in the specified date/timeText fields,
 * and shows a date picker dialog setting current date in this fields.
 */
final class DateTimeDateClickListener implements View.OnClickListener {

        final SurveyActivity activity;
        final Question question;
        final EditText dateText;
        final EditText timeText;

        DateTimeDateClickListener(SurveyActivity activity, Question question, EditText dateText, EditText timeText) {
            super();
            this.activity = activity;
            this.question = question;
            this.dateText = dateText;
            this.timeText = timeText;
        }

        @Override
        public void onClick(View v) {
            Calendar currentDate = Calendar.getInstance();
            // The click target must be an EditText, and its own text, not dateText, sets the
            // dialog's starting date.
            EditText dateTextView = (EditText)v;
            String date = dateTextView.getText().toString();
            if(date.length() > 0) {
                try {
                    // Parsed with the user date format. If the text is empty or fails to parse,
                    // the dialog opens on today.
                    currentDate.setTime(SQLBean.getUserDateFormat().parse(date));
                } catch (ParseException e) {
                    LogUtils.trace("E", activity, "onDateSet", "date=" + date + " format=" + SQLBean.getSystemDateFormat().toPattern(), e);
                }
            }
            TrackingDatePickerDialog dateDialog = new TrackingDatePickerDialog(
                    dateTextView.getContext(),
                    currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH));
            dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, DICConfig.getLabel("action_cancel"), new DateTimeDateCancelListener(this));
            dateDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, DICConfig.getLabel("action_clear"), QuestionWidget.createResetListener(question, dateTextView));
            // The OK listener gets the dialog itself so it can read the chosen year, month and day
            // when pressed.
            dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, DICConfig.getLabel("action_ok"), new DatePickerOkListener(this, dateDialog));
            dateDialog.show();
        }
    }
