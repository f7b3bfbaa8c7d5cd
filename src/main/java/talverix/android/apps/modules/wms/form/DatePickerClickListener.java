/*
 * Opens a date picker when a date field is tapped, starting from the date already in the field.
 * The chosen date goes to the listener passed in, which configure sets to a DatePickerListener for
 * the same column.
 */
package talverix.android.apps.modules.wms.form;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

import java.text.ParseException;
import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {

	final RFColumn column;
	final DatePickerDialog.OnDateSetListener listener;

	DatePickerClickListener(RFColumn column, DatePickerDialog.OnDateSetListener listener) {
		super();
		this.column = column;
		this.listener = listener;
	}

	@Override
	public void onClick(View dateField) {
		Calendar calendar = Calendar.getInstance();

		EditText editText = (EditText)dateField;
		String value = editText.getText().toString();

		// Empty or unparsable text leaves the calendar on the current date; a parse failure is
		// only logged, so the dialog still opens, on today.
		if (value.length() > 0) {
			try {
				calendar.setTime( SQLBean.getUserDateFormat().parse(value) );
			} catch (ParseException e) {
				LogUtils.trace("E", this, "onDateSet", "date="+value+" format="+SQLBean.getUserDateFormat().toPattern(),e);
			}
		}

		DatePickerDialog dialog = new DatePickerDialog(editText.getContext(), 
				this.listener, 
				calendar.get(Calendar.YEAR), 
				calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH));

		dialog.show();
	}

}
