/*
 * Handles the close button: it saves the typed amount without finishing, then opens the close
 * dialog or the close screen.
 */
package talverix.android.apps.modules.pos.cash;

import android.view.View;

import java.sql.SQLException;

/**
 * Saves the typed amount and starts the cash close process.
 */
class CashCloseListener implements View.OnClickListener {

	final CashActivity activity;

	CashCloseListener(CashActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View v) {
		String s = activity.amountInput.getText().toString().trim();
		// A false return leaves the screen with the error shown on the field.
		if (activity.saveAmount(s, false)) {
			try {
				if (activity.hasClosedTickets()) {
					activity.showCloseDialog();
				} else {
					activity.openCloseActivity();
				}

			} catch (SQLException e) {
				// Database errors are only printed, so the click then does nothing.
				e.printStackTrace();
			}
		}
	}
}
