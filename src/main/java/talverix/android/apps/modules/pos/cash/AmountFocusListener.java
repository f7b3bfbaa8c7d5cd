package talverix.android.apps.modules.pos.cash;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the soft keyboard with digits input when a quantity field gets focus.
 */
class AmountFocusListener implements View.OnFocusChangeListener {

	final CashCloseActivity.MoneyCountView amountListener;
	final CashCloseActivity activity;
	final EditText amountInput;
	final Context context;
	AmountFocusListener(CashCloseActivity.MoneyCountView a, CashCloseActivity b,EditText amountInput, Context context) {
		this.amountListener = a;
		this.activity = b;
		this.amountInput = amountInput;
		this.context = context;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Nothing happens on focus loss; the key listener stays set.
		if (hasFocus) {
			// Allows digits and a sign, with no decimal point.
			amountInput.setKeyListener(new DigitsKeyListener(true, false));

			InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(v, 4);
			imm.showSoftInput(v, 16);
			imm.showSoftInput(v, 5);

			// Clears these flags on the activity's window so the soft keyboard can attach to the
			// focused field.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}

	}

}
