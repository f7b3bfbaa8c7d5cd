/*
 * Opens a 24-hour time picker for a TIME column's DataEditText, starting from the field's text
 * parsed with the owner's HH:mm:ss timeFormat. The choice goes to the supplied listener, which is
 * a TimePickerListener when DataEditText builds it.
 */
package talverix.android.blobview;

import android.app.TimePickerDialog;
import android.view.View;

import talverix.android.log.LogUtils2;

import java.text.ParseException;
import java.util.Calendar;

class TimeFieldClickListener implements android.view.View.OnClickListener {

	final DataEditText owner;
	final TimePickerDialog.OnTimeSetListener listener;

	TimeFieldClickListener(DataEditText field, TimePickerDialog.OnTimeSetListener listener) {
		owner = field;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		TimePickerDialog d;
		Calendar cal = Calendar.getInstance();
		String ds = owner.getText().toString();
		// Empty or unparseable text starts the dialog at the current time, and a parse failure is
		// only logged.
		if (ds.length() > 0) {
			try {
				cal.setTime(owner.timeFormat.parse(ds));
			} catch (ParseException e) {
				LogUtils2.log("E", TimeFieldClickListener.this, "onDateSet", "date=" + ds + " format=" + owner.timeFormat.toPattern(), e);
			}
		}
		d = new TimePickerDialog(owner.getContext(), listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
		d.show();
	}

}
