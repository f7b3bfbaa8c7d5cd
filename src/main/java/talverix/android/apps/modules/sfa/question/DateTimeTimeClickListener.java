/*
 * Opens a 24-hour time picker for the tapped time field of a question, seeded from that field's
 * text. Cancel only dismisses the dialog. Clear resets the tapped field and the question. OK hands
 * the dialog to TimePickerOkListener along with this listener. onClick itself reads only the
 * clicked view, never the stored timeText or dateText.
 */
package talverix.android.apps.modules.sfa.question;

import android.view.View;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.util.SfaTimePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Time counterpart of DateTimeDateClickListener, acting on the clicked EditText.
 */
final class DateTimeTimeClickListener implements View.OnClickListener {

        final SurveyActivity activity;
        final Question question;
        final EditText timeText;
        final EditText dateText;

        DateTimeTimeClickListener(SurveyActivity activity, Question question, EditText timeText, EditText dateText) {
            super();
            this.activity = activity;
            this.question = question;
            this.timeText = timeText;
            this.dateText = dateText;
        }

        @Override
        public void onClick(View v) {
            // Empty or unparsable text opens the dialog at the current time.
            Calendar currentTime = Calendar.getInstance();
            // The clicked view must be an EditText, or this cast throws.
            EditText timeTextView = (EditText)v;
            String time = timeTextView.getText().toString();
            if(time.length() > 0) {
                try {
                    // Parsing replaces the whole date, but only HOUR_OF_DAY and MINUTE are read
                    // later. For example, if the user format were HH:mm, "14:05" would open the
                    // dialog at 14 and 5.
                    currentTime.setTime(SQLBean.getUserTimeFormat().parse(time));
                } catch (ParseException e) {
                    LogUtils.trace("E", activity, "onTimeSet", "time=" + time + " format=" + SQLBean.getUserTimeFormat().toPattern(), e);
                }
            }
            // The last argument opens the dialog in 24-hour mode.
            SfaTimePickerDialog timeDialog = new SfaTimePickerDialog(
                    activity,
                    currentTime.get(Calendar.HOUR_OF_DAY),
                    currentTime.get(Calendar.MINUTE),
                    true);
            // SfaTimePickerDialog passes a null listener to its parent class, so a chosen time
            // reaches the question only through the OK button's listener.
            timeDialog.setButton(SfaTimePickerDialog.BUTTON_NEGATIVE, DICConfig.getLabel("action_cancel"), new DateTimeTimeCancelListener(this));
            // The clear button acts on the clicked field and the question.
            timeDialog.setButton(SfaTimePickerDialog.BUTTON_NEUTRAL, DICConfig.getLabel("action_clear"), QuestionWidget.createResetListener(question, timeTextView));
            timeDialog.setButton(SfaTimePickerDialog.BUTTON_POSITIVE, DICConfig.getLabel("action_ok"), new TimePickerOkListener(this, timeDialog));
            timeDialog.show();
        }
    }
