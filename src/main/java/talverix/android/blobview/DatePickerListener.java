/*
 * Writes a picked date into a DATE column's field through the owner's dateFormat and commits it,
 * so the change listener sees the new value.
 */
package talverix.android.blobview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final DataEditText owner;

	DatePickerListener(DataEditText listener) {
		owner = listener;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Calendar months are zero-based, the same as the picker's monthOfYear.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		owner.setText(owner.dateFormat.format(cal.getTime()));
		owner.commitChanges();
	}
}
