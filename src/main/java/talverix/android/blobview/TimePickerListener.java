/*
 * Formats a picked hour and minute into a TIME column's field with the owner's timeFormat and
 * commits, which notifies the change listener when the text changed.
 */
package talverix.android.blobview;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimePickerListener implements TimePickerDialog.OnTimeSetListener {
	final DataEditText field;

	TimePickerListener(DataEditText dataEditText) {
		field = dataEditText;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Seconds are not set, so the formatted HH:mm:ss text takes them from the current clock.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		field.setText(field.timeFormat.format(cal.getTime()));
		field.commitChanges();
	}
}
