package talverix.android.apps.modules.pos.cash;

import android.view.View;

/**
 * Saves the typed amount as the cash opening and closes the screen.
 */
class CashOpenListener implements View.OnClickListener {

	final CashActivity activity;

	CashOpenListener(CashActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View v) {
		String a =activity.amountInput.getText().toString().trim();
		// true makes saveAmount finish the screen after saving.
		activity.saveAmount(a, true);
	}
}
