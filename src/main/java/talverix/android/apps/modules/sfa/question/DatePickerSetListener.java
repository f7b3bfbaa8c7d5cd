/*
 * When OK is pressed, the picked date is applied. The field shows it in the user date format, the
 * question stores it in the system date format, and then the field's focus-change listener is
 * called as if focus had left, so a picked date is reported like a typed one.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.util.TrackingDatePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.util.Calendar;

class DatePickerSetListener implements DialogInterface.OnClickListener
{
	public DatePickerSetListener(DatePickerClickListener listener, TrackingDatePickerDialog picker)
	{
		this.owner = listener;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The calendar starts at now, and only year, month and day are then taken from the picker;
		// the time of day stays at the current moment.
		Calendar calendar = Calendar.getInstance();
		// save selected date
		calendar.set(Calendar.YEAR, picker.getYear());
		calendar.set(Calendar.MONTH, picker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, picker.getDay());
		// update UI
		owner.text.setText(SQLBean.getUserDateFormat().format(calendar.getTime()));
		// update enclosing Question
		owner.question.setValue(SQLBean.getSystemDateFormat().format(calendar.getTime()));
		// notify change
		if (owner.text.getOnFocusChangeListener() != null)
			owner.text.getOnFocusChangeListener().onFocusChange(owner.text, false);
		else
			LogUtils.warn(owner.activity, "onDateSet", "listener not defined, change will not be notified");
	}

	final DatePickerClickListener owner;
	final TrackingDatePickerDialog picker;
}
