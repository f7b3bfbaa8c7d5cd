/*
 * Tapping the date field opens a picker set to the field's current date, or to today when the
 * field is empty or cannot be read. The dialog has three buttons. Cancel closes it. Clear goes to
 * the shared reset listener for the question and the field. OK passes this listener and the picker
 * to DatePickerSetListener, which reads the field, question and activity from the fields kept
 * here.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import talverix.android.apps.config.DICConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.modules.sfa.util.TrackingDatePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

final class DatePickerClickListener implements View.OnClickListener
{
	DatePickerClickListener(EditText text, SurveyActivity activity, Question question)
	{
		this.text = text;
		this.activity = activity;
		this.question = question;
	}
	
	@Override
	public void onClick(View v)
	{
		Calendar calendar = Calendar.getInstance();
		String date = text.getText().toString();
		// start the picker at the date already entered, if any
		if (date.length() > 0)
			try
			{
				// The field shows dates in the user format, so that format is used to read it. If
				// parsing fails, the calendar stays at now and the error is only logged.
				calendar.setTime(SQLBean.getUserDateFormat().parse(date));
			}
			catch (ParseException e)
			{
				LogUtils.trace("E", activity, "onDateSet", "date="+date+" format="+SQLBean.getSystemDateFormat().toPattern(), e);
			}
		// The picker opens at the calendar's year, month and day; its time of day is not used.
		TrackingDatePickerDialog picker = new TrackingDatePickerDialog(text.getContext(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		picker.setButton(DialogInterface.BUTTON_NEGATIVE, DICConfig.getLabel("action_cancel"), new DatePickerCancelListener(this));
		picker.setButton(DialogInterface.BUTTON_NEUTRAL, DICConfig.getLabel("action_clear"), QuestionWidget.createResetListener(question, text));
		picker.setButton(DialogInterface.BUTTON_POSITIVE, DICConfig.getLabel("action_ok"), new DatePickerSetListener(this, picker));
		picker.show();
	}

	final EditText text;
	final SurveyActivity activity;
	final Question question;
}
