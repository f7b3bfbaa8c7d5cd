/*
 * Receives a date from the picker and formats it into the composite's date field. It then rebuilds
 * the owner's text as the date, a space and the time, so commitChanges compares and reports the
 * whole timestamp.
 */
package talverix.android.blobview;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class CompositeDateListener implements DatePickerDialog.OnDateSetListener {

	final DataEditText.DateTimeLayout composite;
	final DataEditText owner;

	CompositeDateListener(DataEditText.DateTimeLayout composite, DataEditText owner) {
		this.composite = composite;
		this.owner = owner;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Starting from now matters only for the fields not set here, and only the date part is
		// formatted into the text.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		composite.dateField.setText(owner.dateFormat.format(cal.getTime()));
		owner.setText(composite.dateField.getText() + " " + composite.timeField.getText());
		owner.commitChanges();
	}

}
