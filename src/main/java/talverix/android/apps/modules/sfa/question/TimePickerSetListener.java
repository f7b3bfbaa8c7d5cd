/*
 * When OK is pressed, the picked time is applied. The field shows it in the user time format and
 * the question stores it in the system time format. The field's focus-change listener is then
 * called as if focus had left, so typed and picked times are handled the same way.
 */
package talverix.android.apps.modules.sfa.question;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.util.SfaTimePickerDialog;
import talverix.android.apps.sql.SQLBean;

import java.util.Calendar;

class TimePickerSetListener implements android.content.DialogInterface.OnClickListener
{
	public TimePickerSetListener(TimePickerClickListener listener, SfaTimePickerDialog picker)
	{
		this.owner = listener;
		this.picker = picker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Only hour and minute come from the picker; the date, seconds and milliseconds stay those
		// of the current moment.
		Calendar calendar = Calendar.getInstance();
		// save selected time
		calendar.set(Calendar.HOUR_OF_DAY, picker.getHour());
		calendar.set(Calendar.MINUTE, picker.getMinute());
		// update UI
		owner.text.setText(SQLBean.getUserTimeFormat().format(calendar.getTime()));
		// update enclosing Question
		owner.question.setValue(SQLBean.getSystemTimeFormat().format(calendar.getTime()));
		// notify change
		if (owner.text.getOnFocusChangeListener() != null)
			owner.text.getOnFocusChangeListener().onFocusChange(owner.text, false);
		else
			LogUtils.warn(owner.activity, "onTimeSet", "listener not defined, change will not be notified");
	}

	final TimePickerClickListener owner;
	final SfaTimePickerDialog picker;
}
