/*
 * Receives a picked hour and minute and writes them into the composite's time field. It then
 * rebuilds the owner's text from both fields before committing, so the owner always holds the date
 * and time joined by a space.
 */
package talverix.android.blobview;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class CompositeTimeListener implements TimePickerDialog.OnTimeSetListener {

	final DataEditText owner;
	final DataEditText.DateTimeLayout composite;

	CompositeTimeListener(DataEditText.DateTimeLayout ll, DataEditText owner) {
		this.owner = owner;
		composite = ll;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Seconds are not set here, so the formatted HH:mm:ss text carries the seconds of the
		// current clock.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		composite.timeField.setText(owner.timeFormat.format(cal.getTime()));
		owner.setText(composite.dateField.getText() + " " + composite.timeField.getText());
		owner.commitChanges();
	}

}
