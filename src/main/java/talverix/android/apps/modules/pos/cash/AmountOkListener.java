/*
 * Turns the amount typed in the payment-mode dialog into a payment for the clicked mode. It reads
 * the text, parses it with SQLBean's shared number format, and passes it to the PaymentsAdapter
 * held by the ItemClickListener. Blank, zero or negative amounts are dropped without a message.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.EditText;

import talverix.android.apps.log.LogUtils;
import talverix.android.apps.sql.SQLBean;

/**
 * Adds the typed amount as a payment of the selected payment mode.
 */
class AmountOkListener implements DialogInterface.OnClickListener {

	final ItemClickListener itemListener;
	final EditText amountInput;
	final AdapterView listView;
	final int position;

	AmountOkListener(ItemClickListener m, EditText amountInput, AdapterView lv, int i) {
		itemListener = m;
		this.amountInput = amountInput;
		this.listView = lv;
		this.position = i;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Trimming first means input made only of spaces counts as empty and adds nothing.
			String label = amountInput.getText().toString().trim();
			if (label.length() > 0) {
				double d = SQLBean.getNumberFormat().parse(label).doubleValue();
				// Zero or negative values are ignored, so only positive amounts become payments.
				if (d > 0) {
					// The mode is read again from the list's adapter at the clicked position, so
					// it is the row that opened this dialog.
					itemListener.moneyAdapter.addPayment(d, (CashCloseActivity.PaymentMode) listView.getAdapter().getItem(position));
					itemListener.moneyAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			// Parse failures (ParseException) land here as well, so unreadable text shows an error
			// dialog.
			LogUtils.showErrorDialog(itemListener.activity.m_act, "onClick", e, false);
		}

	}
}
