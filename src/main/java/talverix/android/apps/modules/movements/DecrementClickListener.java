/*
 * Lowers the confirmed quantity of one movement line by one. It writes movel_qty_conf through the
 * bean, updates the shown number, then reloads loader 5 and the header so the totals follow.
 */
package talverix.android.apps.modules.movements;

import android.view.View;

import java.sql.SQLException;

class DecrementClickListener implements View.OnClickListener {
	final MovementRowView.QuantityView quantityView;
	final MovementRowView rowView;

	DecrementClickListener(MovementRowView.QuantityView quantityView, MovementRowView rowView) {
		this.quantityView = quantityView;
		this.rowView = rowView;
	}

	@Override
	public void onClick(View v) {

		try {

			rowView.bean.selectRowid(quantityView.rowId);

			int current = rowView.bean.getInt("movel_qty_conf");

			// Going below zero needs allowNegative; with it false and 0 confirmed, the click does
			// nothing, not even a reload.
			if (rowView.allowNegative || current > 0) {
				int newValue = current - 1;

				rowView.bean.updateInt("movel_qty_conf", newValue);
				quantityView.setQuantity(newValue);

				rowView.screen.getLoaderManager().restartLoader(5, null, rowView.screen);
				rowView.screen.refreshHeader();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
