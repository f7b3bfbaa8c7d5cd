/*
 * Handles the Yes button of the lock confirmation dialog. It asks the activity's expenses fragment
 * to mark the tapped expense paid, then gives that row's holder the closed lock icon and green
 * amount that bindChildView uses for a nonzero state, so the row changes before the list is
 * rebound.
 */
package talverix.android.apps.modules.exp;

import android.content.DialogInterface;
import android.graphics.Color;

class ConfirmUnlockListener implements DialogInterface.OnClickListener {
	private final LockClickListener owner;
	private final Integer expenseNumber;
	private final Integer state;

	ConfirmUnlockListener(LockClickListener owner, Integer state,Integer expenseNumber) {
		this.owner = owner;
		this.state = state;
		this.expenseNumber = expenseNumber;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {

		owner.adapter.unlocking = true;
		dialog.cancel();
		if (owner.adapter.unlocking) {
			ExpensesActivity activity = owner.adapter.activity;
			// With no expenses fragment, nothing is marked and the row keeps its open-lock,
			// white-amount look.
			if (activity.expensesFragment()!=null) {
				activity.expensesFragment().markPaid(state,expenseNumber);
				owner.holder.lockIcon
						.setImageResource(talverix.android.apps.R.drawable.ic_action_secure);
				owner.holder.amountLabel.setTextColor(Color.GREEN);
			}
			owner.adapter.unlocking = false;
		}

		dialog.cancel();
	}
}
