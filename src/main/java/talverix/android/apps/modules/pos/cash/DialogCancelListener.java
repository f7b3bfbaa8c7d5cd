/*
 * Negative button of the payment-amount dialog; the dialog closes and no payment is added.
 */
package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

/**
 * Closes the amount dialog without changes.
 */
class DialogCancelListener implements android.content.DialogInterface.OnClickListener {

	final ItemClickListener itemListener;

	DialogCancelListener(ItemClickListener m) {
		itemListener = m;
	}

	/**
	 * Empty on purpose: AlertDialog dismisses itself after a button click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* Nothing */
	}
}
