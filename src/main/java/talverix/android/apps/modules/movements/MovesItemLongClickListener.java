/*
 * Handles a long click on a movement row. It reads the row's _id from the adapter's cursor,
 * selects that row in the fragment's bean whatever the fragment's state, and starts the
 * MovesActionModeCallback mode only when the fragment is editable and no mode is already open.
 */
package talverix.android.apps.modules.movements;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import java.sql.SQLException;

/**
 * Listener que se activa al realizar una pulsacion larga
 */
class MovesItemLongClickListener implements
		AdapterView.OnItemLongClickListener {
	final MovesListFragment fragment;

	MovesItemLongClickListener(MovesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView lv, View view, int position,
			long itemID) {

		// Stays false when no action mode is started, so the long click is not consumed.
		boolean result = false;

		try {
			Cursor cur = fragment.adapter.getCursor();
			cur.moveToPosition(position);

			final int rowid = cur.getInt(cur.getColumnIndexOrThrow("_id"));
			fragment.bean.selectRowid(rowid);

			if (fragment.isEditable() && fragment.actionMode == null) {
				fragment.selectedPosition = position;
				fragment.actionMode = fragment.getActivity().startActionMode(
						fragment.actionModeCallback);
				view.setSelected(true);
				result = true;
			}

		} catch (SQLException e) {

			e.printStackTrace();
		}

		return result;

	}

}
