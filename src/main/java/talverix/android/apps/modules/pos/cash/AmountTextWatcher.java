/*
 * Keeps a money-count quantity field to a whole number of up to four digits with no leading zero.
 * It writes the value into the activity's m_cursor_quant list and then calls recount.
 */
package talverix.android.apps.modules.pos.cash;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a quantity field to at most four digits without leading zeros and updates the count.
 */
class AmountTextWatcher implements TextWatcher {

	final CashCloseActivity.MoneyCountView amountListener;
	final CashCloseActivity activity;
	final EditText amountInput;
	AmountTextWatcher(CashCloseActivity.MoneyCountView a, CashCloseActivity b,EditText amountInput) {
		this.amountListener = a;
		this.activity = b;
		this.amountInput = amountInput;
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void afterTextChanged(Editable s) {

		String ss = s.toString();
		// Editing the Editable inside afterTextChanged calls this watcher again. For example,
		// "12345" loses index 4, and the new call then handles "1234" in the else branch.
		if (ss.length() > 4) {
			s.delete(4, 5);
		} else {

			// The field's tag must hold an Integer index into m_cursor_quant. A missing tag fails
			// when it is unboxed.
			int position = (Integer) amountInput.getTag();

			String zero = String.valueOf(0);
			if (s.length() < 1) {
				// An emptied field becomes "0", so the stored quantity is never blank.
				s.append(String.valueOf(0));
			}
			if (s.length() > 0 && (!s.toString().equals(String.valueOf(0)))) {
				String c = String.valueOf(s).substring(0, 1);
				// Drops one leading zero, e.g. "05" becomes "5"; the next call handles any further
				// zeros.
				if (s.length() > 1 && c.equals(String.valueOf(0))) {
					s.delete(0, 1);
				}
				// A lone sign is stored as the default "0", so Integer.valueOf gets a number.
				zero = s.equals("") || s.toString().equals("-") || s.toString().equals("+") ? zero : s.toString();
			}
			activity.m_cursor_quant.set(position, Integer.valueOf(zero));

			activity.recount();
		}
	}

}
