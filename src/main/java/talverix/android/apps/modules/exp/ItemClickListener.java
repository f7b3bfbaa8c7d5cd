/*
 * Opens the add-expense screen for the tapped expense row, using the number and unlocked flag from
 * the holder in the row's tag.
 */
package talverix.android.apps.modules.exp;

import android.view.View;

class ItemClickListener implements View.OnClickListener {

	final ExpenseTreeAdapter adapter;
	ItemClickListener(ExpenseTreeAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		ExpenseTreeAdapter.ViewHolder holder = (ExpenseTreeAdapter.ViewHolder) (view.getTag());
		adapter.activity.openAddExpense(
				Integer.valueOf(holder.expenseNumber), holder.unlocked);

	}

}
