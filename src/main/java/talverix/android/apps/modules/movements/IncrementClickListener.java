/*
 * Raises the confirmed quantity of one movement line by one, with no upper limit. It shows the new
 * value in the quantity text, then reloads loader 5 and the header.
 */
package talverix.android.apps.modules.movements;

import android.view.View;

import java.sql.SQLException;

class IncrementClickListener implements View.OnClickListener {
	final MovementRowView.QuantityView quantityView;
	final MovementRowView rowView;

	IncrementClickListener(MovementRowView.QuantityView quantityView, MovementRowView rowView) {
		this.quantityView = quantityView;
		this.rowView = rowView;
	}

	@Override
	public void onClick(View v) {

		try {

			// Uses the row id that bind stored in the quantity view, not the row tag.
			rowView.bean.selectRowid(quantityView.rowId);

			int current = rowView.bean.getInt("movel_qty_conf");

			int newValue = current + 1;

			rowView.bean.updateInt("movel_qty_conf", newValue);
			quantityView.setQuantity(newValue);

			rowView.screen.getLoaderManager().restartLoader(5, null, rowView.screen);
			rowView.screen.refreshHeader();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
