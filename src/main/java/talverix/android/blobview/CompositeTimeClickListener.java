/*
 * Opens a 24-hour time picker for the time half of a timestamp's DateTimeLayout, starting from the
 * tapped field's text parsed with the owner's HH:mm:ss format. The chosen time goes to the
 * supplied listener, which is a CompositeTimeListener when DataEditText builds the layout.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.log.LogUtils2;

import java.text.ParseException;
import java.util.Calendar;

class CompositeTimeClickListener implements android.view.View.OnClickListener {

	final DataEditText.DateTimeLayout composite;
	final DataEditText owner;
	final TimePickerDialog.OnTimeSetListener listener;

	CompositeTimeClickListener(DataEditText.DateTimeLayout composite, DataEditText owner, TimePickerDialog.OnTimeSetListener listener) {
		this.composite = composite;
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		TimePickerDialog d;
		Calendar cal = Calendar.getInstance();
		EditText field = (EditText) view;
		String ds = field.getText().toString();
		// Empty or unparseable text leaves the dialog at the current time, and a parse failure
		// also shows an error.
		if (ds.length() > 0) {
			try {
				// A parsed time-only value lands on the epoch day, but only the hour and minute
				// are read from it.
				cal.setTime(owner.timeFormat.parse(ds));
			} catch (ParseException e) {
				LogUtils2.showError((Activity) composite.getContext(), "time=" + ds + " format=" + owner.timeFormat.toPattern(), e);
			}
		}
		d = new TimePickerDialog(field.getContext(), listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
				true);
		d.show();
	}

}
