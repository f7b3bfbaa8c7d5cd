/*
 * Tapping the time field opens a picker set to the time already shown, or to the current time when
 * the field is empty or cannot be read. Cancel closes the dialog. Clear goes to the shared reset
 * listener for the question and the tapped view. OK passes this listener and the picker to
 * TimePickerSetListener, which writes the result into the text field stored here.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.util.SfaTimePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

final class TimePickerClickListener implements View.OnClickListener
{
	TimePickerClickListener(SurveyActivity activity, Question question, EditText text)
	{
		this.activity = activity;
		this.question = question;
		this.text = text;
	}
	
	@Override
	public void onClick(View v)
	{
		Calendar calendar = Calendar.getInstance();
		// The tapped view must be an EditText. It is read here and passed to the reset listener;
		// the picked time is written to the stored field.
		EditText input = (EditText)v;
		String time = input.getText().toString();
		// start the picker at the time already entered, if any
		if (time.length() > 0)
			try
			{
				// Only the hour and minute of the parsed time are used below. If parsing fails,
				// the calendar stays at now and the error is only logged.
				calendar.setTime(SQLBean.getUserTimeFormat().parse(time));
			}
			catch (ParseException e)
			{
				LogUtils.trace("E", activity, "onTimeSet", "time="+time+" format="+SQLBean.getUserTimeFormat().toPattern(), e);
			}
		// HOUR_OF_DAY gives hours from 0 to 23, so 2 PM reaches the picker as 14.
		SfaTimePickerDialog picker = new SfaTimePickerDialog(activity, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, DICConfig.getLabel("action_cancel"), new TimePickerCancelListener(this));
		picker.setButton(DialogInterface.BUTTON_NEUTRAL, DICConfig.getLabel("action_clear"), QuestionWidget.createResetListener(question, input));
		picker.setButton(DialogInterface.BUTTON_POSITIVE, DICConfig.getLabel("action_ok"), new TimePickerSetListener(this, picker));
		picker.show();
	}

	final SurveyActivity activity;
	final Question question;
	final EditText text;
}
