/*
 * OK button of the money-count dialog. It recounts the counted units and adds the resulting cash
 * total as a payment of a CASH mode built on the spot.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

import talverix.android.apps.log.LogUtils;

import java.sql.SQLException;

/**
 * Adds the counted cash total as a payment.
 */
class MoneyOkListener implements DialogInterface.OnClickListener {
	final ItemClickListener itemListener;

	MoneyOkListener(ItemClickListener activity) {
		this.itemListener = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Recount runs first so m_total_cash holds the dialog's final counts.
		itemListener.activity.recount();
		// A fresh CASH mode is built, not taken from the list.
		CashCloseActivity.PaymentMode pi = itemListener.activity.new PaymentMode("CASH", "CASH", null);
		try {
			itemListener.moneyAdapter.addPayment(itemListener.activity.m_total_cash, pi);
		} catch (SQLException e) {
			// Database errors from addPayment are shown in a dialog.
			LogUtils.showErrorDialog(itemListener.activity.m_act, "Show money units dialog", e, false);
		}
	}
}
