package talverix.android.apps.modules.pos.cash;

import android.content.DialogInterface;

/**
 * Closes the money count dialog without changes.
 */
class ItemCancelListener implements DialogInterface.OnClickListener {
	final ItemClickListener itemListener;

	ItemCancelListener(ItemClickListener m) {
		itemListener = m;
	}

	/**
	 * Empty body; the dialog closes and no payment is added.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		/* Nothing */
	}

}
