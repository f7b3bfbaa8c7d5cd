/*
 * Handles one keypad key on the cash screen. It acts only while the amount field has focus; digits
 * and "." are appended, and any other key empties the field.
 */
package talverix.android.apps.modules.pos.cash;

import android.view.View;

/**
 * Handles a keypad button: digits and "." are appended, any other key clears the amount.
 */
class KeypadListener implements View.OnClickListener {

	final CashActivity activity;
	final String label;

	KeypadListener(CashActivity a, String label) {
		this.activity = a;
		this.label = label;
	}

	@Override
	public void onClick(View v) {
		// Only the first character is checked; "." and "CE" are not digits.
		boolean isNumber = Character.isDigit(label.charAt(0));
		if (activity.amountInput.hasFocus()) {
			if (isNumber || label.equals(".")) {
				// Appends at the end, e.g. "12" plus "5" gives "125"; no check limits the number
				// of dots.
				activity.amountInput.setText(activity.amountInput.getText() + label);
				activity.amountInput.setError(null);
			} else {
				String s = activity.amountInput.getText().toString();
				// Pressing CE on an empty field changes nothing.
				if (s.length() > 0) {
					activity.amountInput.setText(s.substring(0, s.length() - 1));
					activity.amountInput.setText("");
				}
			}
			// Moves the caret to the end so the next key appends after it.
			activity.amountInput.setSelection(activity.amountInput.length());
			activity.amountInput.setSelection(activity.amountInput.length());
		}
	}
}
