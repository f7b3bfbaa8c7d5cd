/*
 * A time picker dialog that keeps the hour and minute last reported by its picker, so callers read
 * them through getHour and getMinute instead of a set listener, which is passed as null.
 */
package talverix.android.apps.modules.sfa.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * SfaTimePickerDialog - TimePickerDialog with onTimeChanged tracking
 *
 */
public class SfaTimePickerDialog extends TimePickerDialog
{
	private int hour;
	private int minute;
	
	public SfaTimePickerDialog(Context context, int hourOfDay, int minute, boolean is24HourView) {
		super(context, null, hourOfDay, minute, is24HourView);
		// Seeds the fields with the start time, so the getters return it even when the user never
		// moves the picker.
		onTimeChanged(null, hourOfDay, minute);
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
	{
		this.hour = hourOfDay;
		this.minute = minute;
	}
	
	public int getHour()
	{
		return hour;
	}
	
	public int getMinute()
	{
		return minute;
	}
}
