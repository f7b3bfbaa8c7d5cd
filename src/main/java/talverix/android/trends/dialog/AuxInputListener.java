/*
 * Reads the day count typed into the moving-averages input box when OK is pressed and stores it
 * under "trends_fitting_aux", the same attribute the degree picker writes.
 */
package talverix.android.trends.dialog;

import android.content.DialogInterface;
import android.widget.EditText;

import talverix.android.jdbc.data.ExtendedResultSet;

final class AuxInputListener
	implements android.content.DialogInterface.OnClickListener
	{
		final EditText input;
		final ExtendedResultSet es;
		
		AuxInputListener(EditText input, ExtendedResultSet es)
			{
			this.input = input;
			this.es = es;
			}
		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
		    String value = input.getText().toString();
		    // Empty text stores 0; digits beyond the int range make parseInt throw
		    // NumberFormatException, which nothing here catches.
		    int days = value.length() == 0 ? 0 : Integer.parseInt(value);
			es.setAttribute("trends_fitting_aux", days);

		}
	}
