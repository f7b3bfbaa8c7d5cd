/*
 * Confirms a whole movement line from its row: when the line is in state 2 it copies movel_qty
 * into movel_qty_conf and sets state 4, then reloads the lines through loader 5 and refreshes the
 * header.
 */
package talverix.android.apps.modules.movements;

import android.view.View;

import java.sql.SQLException;

class ConfirmClickListener implements View.OnClickListener {
	final MovementRowView rowView;

	ConfirmClickListener(MovementRowView rowView) {
		this.rowView = rowView;
	}

	@Override
	public void onClick(View v) {

		try {
			int rowId = ((Integer) rowView.getTag()).intValue();
			rowView.bean.selectRowid(rowId);

			// Lines in any other state are left unchanged, but the list is still reloaded.
			int state = rowView.bean.getInt("movel_state");

			// confirms the full quantity of an open line
			if (state == 2) {
				int qty = rowView.bean.getInt("movel_qty");

				rowView.bean.updateInt("movel_qty_conf", qty);

				rowView.bean.updateInt("movel_state", 4);
			}

			rowView.screen.getLoaderManager().restartLoader(5, null, rowView.screen);
			rowView.screen.refreshHeader();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
