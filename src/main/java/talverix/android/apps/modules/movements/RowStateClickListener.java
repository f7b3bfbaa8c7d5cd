/*
 * Switches a movement line between state 4 and state 2 when its state icon is clicked, then
 * reloads the lines through loader 5 and refreshes the header.
 */
package talverix.android.apps.modules.movements;

import android.view.View;

import java.sql.SQLException;

class RowStateClickListener implements View.OnClickListener {
	final MovementRowView rowView;

	RowStateClickListener(MovementRowView rowView) {
		this.rowView = rowView;
	}

	@Override
	public void onClick(View v) {

		try {
			int rowId = ((Integer) rowView.getTag()).intValue();
			rowView.bean.selectRowid(rowId);

			// toggles the line state between 4 and 2
			int state = rowView.bean.getInt("movel_state");
			if (state == 4) {
				state = 2;
			} else if (state == 2) {
				state = 4;
			}
			// Any other state is written back unchanged, so the update and reload still happen.
			rowView.bean.updateInt("movel_state", state);

			rowView.screen.getLoaderManager().restartLoader(5, null, rowView.screen);
			rowView.screen.refreshHeader();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
