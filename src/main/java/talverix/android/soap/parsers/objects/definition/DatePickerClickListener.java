/*
 * Opens a date picker when a date field is tapped. The picker starts on the date already in the
 * field, parsed with the result set's date format, or on today when the field is empty or
 * unparseable. The picked date goes to the given listener.
 */
package talverix.android.soap.parsers.objects.definition;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.log.LogUtils2;

import java.text.ParseException;
import java.util.Calendar;

class DatePickerClickListener implements View.OnClickListener {
  final Option option;
  final ExtendedResultSet rs;
  final DatePickerDialog.OnDateSetListener listener;
  DatePickerClickListener( Option option,ExtendedResultSet extendedresultset, DatePickerDialog.OnDateSetListener extended) {
    this.option = option;
    rs = extendedresultset;
    listener = extended;
  }
  public void onClick(View view) {
    Calendar cal=Calendar.getInstance();
    String date=null;
    // Option attaches this listener only to an EditText, which this cast relies on.
    EditText et=(EditText)view;
    date=et.getText().toString();
    if (date.length() > 0) {
      try {
        // If parsing fails, the error is logged and the calendar keeps the current date, so the
        // picker still opens.
        cal.setTime(rs.getDateFormat().parse(date));
      } catch (ParseException e) {
        LogUtils2.log("E", this, "onDateSet", "date=" + date + " format=" + rs.getDateFormat().toPattern(), e);
      }
    }
    DatePickerDialog dpd=new DatePickerDialog(et.getContext(), listener,
      cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
    dpd.show();
  }
}
