/*
 * A date picker dialog with no date-set listener that records every date change in its picker.
 * Callers read the chosen date through the getters after the dialog closes.
 */
package talverix.android.apps.modules.sfa.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * TrackingDatePickerDialog - DatePickerDialog with onDateChanged tracking
 *
 */
public class TrackingDatePickerDialog extends DatePickerDialog
{
	private int year;
	private int month;
	private int day;
	
	public TrackingDatePickerDialog(Context context, int year, int monthOfYear, int dayOfMonth) {
		// No listener is passed, so results are read only through getYear, getMonth and getDay.
		super(context, null, year, monthOfYear, dayOfMonth);
		// Seeds the fields with the starting date, so the getters return it even if the user never
		// changes the date.
		onDateChanged(null, year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	{
		this.year = year;
		// Stored as the picker reports it, zero-based, so January is 0.
		this.month = monthOfYear;
		this.day = dayOfMonth;
	}
	
	public int getYear()
	{
		return year;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getDay()
	{
		return day;
	}
}
