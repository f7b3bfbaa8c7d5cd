/*
 * Handles taps on an expense row's lock icon. It reads the expense number and state that
 * bindChildView put in the icon's tags. Only when the state is 0 does it show a yes/no dialog with
 * labels from DICConfig, and the dialog cannot be dismissed without choosing. Yes goes to
 * ConfirmUnlockListener, which marks the expense and restyles this holder's row. No just closes
 * the dialog, and taps on rows with a nonzero state do nothing.
 */
package talverix.android.apps.modules.exp;

import android.app.AlertDialog;
import android.view.View;

import talverix.android.apps.config.DICConfig;

class LockClickListener implements View.OnClickListener {

	final ExpenseTreeAdapter adapter;
	final ExpenseTreeAdapter.ViewHolder holder;

	LockClickListener(final ExpenseTreeAdapter adapter,
			final ExpenseTreeAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View view) {
		final Integer number = (Integer) (view
				.getTag(talverix.android.apps.R.id.tag_expense_number));
		final Integer state = (Integer) (view
				.getTag(talverix.android.apps.R.id.tag_expense_state));
		if (state == 0) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					adapter.activity);

			builder.setMessage(
					DICConfig.getLabel("exp_lock"))
					.setCancelable(false)
					.setPositiveButton(
							DICConfig.getLabel("action_yes"),
							new ConfirmUnlockListener(this,state,number))
					.setNegativeButton(
							DICConfig.getLabel("action_no"),
							new CancelClickListener(this));

			final AlertDialog alert = builder.create();
			alert.show();
		}

	}
}
