/*
 * Opens a date picker for the date half of a timestamp's DateTimeLayout, starting from the date
 * text already in the tapped field. The picked date goes to the supplied listener. When
 * DataEditText builds the layout, that listener is a CompositeDateListener, which writes the date
 * back and commits it.
 */
package talverix.android.blobview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.log.LogUtils2;

import java.text.ParseException;
import java.util.Calendar;

class CompositeDateClickListener implements android.view.View.OnClickListener {

	final DataEditText.DateTimeLayout composite;
	final DataEditText owner;
	final DatePickerDialog.OnDateSetListener listener;

	CompositeDateClickListener(DataEditText.DateTimeLayout composite, DataEditText owner, DatePickerDialog.OnDateSetListener listener) {
		this.composite = composite;
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(View view) {
		DatePickerDialog d;
		Calendar cal = Calendar.getInstance();
		EditText field = (EditText) view;
		String ds = field.getText().toString();
		// An empty field leaves the dialog on today's date. Text that fails to parse does the
		// same, after the error is shown.
		if (ds.length() > 0) {
			try {
				cal.setTime(owner.dateFormat.parse(ds));
			} catch (ParseException e) {
				// The cast holds because the layout is built with the RenderResultSetActivity
				// passed to the DataEditText constructor.
				LogUtils2.showError((Activity) composite.getContext(), "date=" + ds + " format=" + owner.dateFormat.toPattern(), e);
			}
		}
		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed through
		// unchanged.
		d = new DatePickerDialog(field.getContext(), listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		d.show();
	}
}
