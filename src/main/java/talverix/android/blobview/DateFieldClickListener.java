/*
 * Opens a date picker for a DATE column's DataEditText, starting from the field's text parsed with
 * the owner's dateFormat. The picked date goes to the supplied listener, which is a
 * DatePickerListener when DataEditText builds it.
 */
package talverix.android.blobview;

import android.app.DatePickerDialog;
import android.view.View;

import talverix.android.log.LogUtils2;

import java.text.ParseException;
import java.util.Calendar;

class DateFieldClickListener implements android.view.View.OnClickListener {

	final DataEditText owner;
	final DatePickerDialog.OnDateSetListener listener;

	DateFieldClickListener(DataEditText field, DatePickerDialog.OnDateSetListener listener) {
		owner = field;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		DatePickerDialog d;
		Calendar cal = Calendar.getInstance();
		String ds = owner.getText().toString();
		// Empty or unparseable text starts the dialog on today's date, and a parse failure is only
		// logged.
		if (ds.length() > 0) {
			try {
				cal.setTime(owner.dateFormat.parse(ds));
			} catch (ParseException e) {
				LogUtils2.log("E", DateFieldClickListener.this, "onDateSet", "date=" + ds + " format=" + owner.dateFormat.toPattern(),
						e);
			}
		}
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
		d = new DatePickerDialog(owner.getContext(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		d.show();
	}
}
