/*
 * A TextField that starts with an integer and whose key listener accepts only digits, with no sign
 * or decimal point.
 */
package talverix.android.util.form;

import android.content.Context;
import android.text.method.DigitsKeyListener;

public class NumberField extends TextField {

	public NumberField(Context context, String databaseColumn, String label, int value) {
		super(context, databaseColumn, label);
		setText(String.valueOf(value));
		setKeyListener(new DigitsKeyListener(false, false));
	}

}
