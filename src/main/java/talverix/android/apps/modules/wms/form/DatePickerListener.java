/*
 * Takes the date picked in the dialog, writes it into the column's editor in the user date format,
 * and then reports the change by calling the editor's focus listener with a focus loss.
 */
package talverix.android.apps.modules.wms.form;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

	final RFColumn column;

	DatePickerListener(RFColumn column) {
		super();
		this.column = column;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.YEAR, year);
		// DatePicker months are zero-based like Calendar.MONTH, so the value needs no shift.
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DATE, dayOfMonth);

		// set value
		this.column.editor.setText( SQLBean.getUserDateFormat().format( calendar.getTime() ) );

		//
		// notify value change to onFocusChangeListener
		// 

		View.OnFocusChangeListener listener = this.column.editor.getOnFocusChangeListener();

		// Date editors are not focusable, so this call is what runs the required and change
		// checks; ColumnFocusListener accepts it because the view is not focusable.
		if (listener != null) {
			listener.onFocusChange(this.column.editor, false);
		} else {
			LogUtils.warn(this, "onDateSet", "listener not defined, change will not be notified");
		}
	}

}
