/*
 * Writes the picked date into the parameter field using the result set's date format. It then
 * notifies the field's focus-change listener as if focus had been lost, because Option makes the
 * date field non-focusable.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.EditText;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener {
  final Option option;
  final EditText txtField;
  final ExtendedResultSet rs;
  DateSetListener(Option option, EditText edittext, ExtendedResultSet extendedresultset) {
    this.option = option;
    txtField = edittext;
    rs = extendedresultset;
  }

  public void onDateSet(DatePicker datepicker, int year, int month, int dayOfMonth) {
        // Starts from the current time and overwrites only the year, month and day. Whether the
        // time of day shows depends on the date format.
        Calendar finDate=Calendar.getInstance();
        finDate.set(Calendar.YEAR, year);
        finDate.set(Calendar.MONTH, month);
        finDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        txtField.setText((rs.getDateFormat().format(finDate.getTime())));
        if (txtField.getOnFocusChangeListener()!=null) {
          // Passing hasFocus as false mimics leaving the field, so change handling still runs.
          txtField.getOnFocusChangeListener().onFocusChange(txtField, false);
        }else{
          LogUtils2.logWarning(this, "onDateSet", "listener not defined, change will not be notified");
        }
  }
}
