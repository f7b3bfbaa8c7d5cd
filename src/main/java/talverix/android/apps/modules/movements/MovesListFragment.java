/*
 * Lists the movement headers visible to the current login, newest first, and lets the user open,
 * create, edit or delete them. A CursorLoader with id 0 queries the joined header view, and its
 * cursor is swapped into MovesAdapter, which binds each row to a MoveHeaderView. Opening, editing
 * and deleting each first select the header row in the activity's shared bean, and isNewMovement,
 * isClosed and isEditable read whichever row was selected last. Editing and deleting act on
 * selectedPosition and do nothing while it is -1.
 */
package talverix.android.apps.modules.movements;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.activity.user.UserAuthorizations;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.POSConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class MovesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

	public static final String TAG = MovesListFragment.class.getName();

	/**
	 * The activity's header bean, shared with MovesAdapter and the header views, which read column
	 * values through it.
	 */
	SQLBean bean;
	MovesAdapter adapter;
	private MovesActivity activity;

	public int selectedPosition = -1;
	protected ActionMode actionMode;
	ActionMode.Callback actionModeCallback = new MovesActionModeCallback(this);

	/**
	 * The loader callbacks are raw, so the result is cast to the Cursor that this fragment's
	 * CursorLoader returns.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onCursorUpdated(loader, (Cursor) data);
	}

	public static MovesListFragment newInstance() {
		return new MovesListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// activity and bean are set here; onCreateLoader and the adapter use them, and the
		// fragment lifecycle runs this before onStart starts the loader.
		activity = (MovesActivity) getActivity();

		bean = activity.getMoveHeaderBean();

		adapter = new MovesAdapter(getActivity());

		setHasOptionsMenu(true);
		setListAdapter(adapter);

		// 15 dp list padding and 10 dp transparent divider gaps, converted to pixels.
		int padding_10dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		int padding_bigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		getListView().setPadding(padding_10dp, padding_10dp, padding_10dp, padding_10dp);
		getListView().setBackgroundColor(MovesActivity.DARK_BACKGROUND_COLOR);
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
		getListView().setDividerHeight(padding_bigger);

		getListView().setOnItemLongClickListener(new MovesItemLongClickListener(this));

	}

	@Override
	public void onStart() {
		super.onStart();

		// The first start creates loader 0. Later starts restart it, so the list is queried again
		// instead of reusing old results.
		Loader loader = (Loader) getLoaderManager().getLoader(0);

		if (loader == null) {
			getLoaderManager().initLoader(0, null, this);
		} else {
			getLoaderManager().restartLoader(0, null, this);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Cleared first so earlier items do not stay; item 1 is added only for users authorized
		// for move_new_moveh.
		menu.clear();

		if (UserAuthorizations.checkAuthorized(activity, activity.getUserCode(), activity.getLoginCode(), "move_new_moveh")) {
			menu.add(0, 1, 0, DICConfig.getLabel("menu_movel_new")).setIcon(R.drawable.ic_action_new)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case 1:
			createMovement();
			consumed = true;
			break;
		case android.R.id.home:
			getActivity().onBackPressed();
			consumed = true;
			break;
		}
		// Any other item returns false so it can be handled elsewhere.
		return consumed;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must hold a TextView with android.R.id.empty, which receives the empty-list
		// label.
		View root = inflater.inflate(R.layout.moves_listfragment_view, null);

		((TextView) root.findViewById(android.R.id.empty)).setText(DICConfig.getLabel("movements_empty_text"));

		return root;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		try {

			if (actionMode != null) {
				actionMode.finish();
			}

			Cursor c = adapter.getCursor();
			// The adapter's cursor is moved to the clicked position so the columns read below
			// belong to that header.
			c.moveToPosition(position);

			int rowId = c.getInt(c.getColumnIndexOrThrow("_id"));
			bean.selectRowid(rowId);

			String terminal_id = c.getString(c.getColumnIndexOrThrow("terminal_id"));
			int movetype = c.getInt(c.getColumnIndexOrThrow("moveh_type"));
			int number = c.getInt(c.getColumnIndexOrThrow("moveh_number"));
			String name = c.getString(c.getColumnIndexOrThrow("whs_name"));

			// The header's key values go to the activity's restoreExtras in a Bundle.
			Bundle args = new Bundle();
			args.putInt("talverix.android.apps.modules.movements.EXTRA_ROW_ID", rowId);
			args.putString("talverix.android.apps.modules.movements.EXTRA_TERMINAL_ID", terminal_id);
			args.putInt("talverix.android.apps.modules.movements.EXTRA_TYPE", movetype);
			args.putInt("talverix.android.apps.modules.movements.EXTRA_NUMBER", number);
			args.putString("talverix.android.apps.modules.movements.EXTRA_DESCR", name);

			activity.restoreExtras(args);

		} catch (SQLException e) {
			LogUtils.showErrorDialog(getActivity(), "Error while setting opening movement", e, false);
		}
	}

	/**
	 * Type 0 is the type createMovement gives new headers; the value comes from the bean's current
	 * row.
	 */
	final boolean isNewMovement() {
		return bean.getInt("moveh_type") == 0 ? true : false;
	}

	final boolean isClosed() {
		return bean.getInt("moveh_state") == Constants.MOVEH_STATE_ENDED ? true : false;
	}

	/**
	 * True only for a type 0 header not in the ended state.
	 */
	final boolean isEditable() {
		return isNewMovement() && !isClosed();
	}

	final void editMovement() {
		if (selectedPosition != -1) {
			try {

				Cursor c = adapter.getCursor();
				c.moveToPosition(selectedPosition);

				int rowId = c.getInt(c.getColumnIndexOrThrow("_id"));
				bean.selectRowid(rowId);

				// Opens the bean's editor on five header columns, with a MovesSqlListener added to
				// its transaction.
				bean.edit(getActivity(), DICConfig.getLabel("movements_edih_moveh"), new String[] { "moveh_tipdoc",
						"moveh_origin", "moveh_docori", "moveh_date", "moveh_note" }, true)
						.addTransactionListener(new MovesSqlListener(this));

			} catch (SQLException e) {
				LogUtils.showErrorDialog(getActivity(), "Error while editing movement", e, false);
			}
		}
	}

	private void createMovement() {
		try {

			// The next serial number is drawn for type "0", matching the moveh_type set below.
			final int newNumber = new SerialNumberGenerator(activity.getUserCode(), Constants.tableOf(Constants.TABLE_MOVEH)).nextNumber(String.valueOf(0));

			// The selection is cleared before the fields are filled, so the values below are not
			// tied to the header selected earlier.
			bean.clearSelection();
			bean.setInt("moveh_number", newNumber);
			bean.setString("login_code", activity.getLoginCode());
			bean.setInt("moveh_type", 0);
			bean.setInt("moveh_state", Constants.MOVEH_STATE_DEVICE);

			bean.setString("terminal_id", POSConfig.getString("terminal_id"));

			bean.setString("moveh_origin", null);
			bean.setString("moveh_docori", null);

			bean.setString("moveh_note", null);
			// moveh_date and date_to_sync each read the clock separately, so they can differ by a
			// millisecond.
			bean.setLong("moveh_date", System.currentTimeMillis());

			bean.setLong("date_to_sync", System.currentTimeMillis());

			// Unlike editMovement, the listener added here is a MovesSqlTransactionListener.
			bean.edit(getActivity(), "new moveh", new String[] { "moveh_tipdoc", "moveh_origin",
					"moveh_docori", "moveh_date", "moveh_note" }, true)
					.addTransactionListener(new MovesSqlTransactionListener(this));

		} catch (SQLException e) {
			LogUtils.showErrorDialog(getActivity(), "Error while creating new movement", e, false);
		}
	}

	final void deleteMovement() {
		if (selectedPosition != -1) {
			try {

				Cursor c = adapter.getCursor();
				c.moveToPosition(selectedPosition);

				int rowId = c.getInt(c.getColumnIndexOrThrow("_id"));
				bean.selectRowid(rowId);

				// Terminal id, type and number are read before the delete because together they
				// identify the header's lines in TABLE_MOVEL; type and number become strings for
				// the selection arguments.
				String terminalId = bean.getString("terminal_id");
				String type = String.valueOf(bean.getInt("moveh_type"));
				String number = String.valueOf(bean.getInt("moveh_number"));

				// remove the lines of the movement before the header
				getActivity().getContentResolver().delete(Constants.TABLE_MOVEL, "terminal_id = ?  AND moveh_type = ?\t AND moveh_number = ? ",
						new String[] { terminalId, type, number });

				bean.delete();
				// Loader 0 is restarted and the options menu rebuilt so the list and menu show the
				// removal.
				getLoaderManager().restartLoader(0, null, this);
				getActivity().invalidateOptionsMenu();
			} catch (SQLException e) {
				LogUtils.showErrorDialog(getActivity(), "Error while deleting movement", e, false);
			}
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		String selection = null;
		String[] selectionArgs = null;

		// Rows without a login are always listed. With login code "A", rows for "A" are listed
		// too, and rows of other logins are left out.
		String loginCode = activity.getLoginCode();

		if (loginCode == null) {
			selection = "login_code IS NULL ";
		} else {
			selection = "login_code IS NULL OR login_code = ? ";
			selectionArgs = new String[] { loginCode };
		}

		// rowid is aliased as _id because CursorAdapter needs that column; results are sorted by
		// moveh_date, newest first.
		return new CursorLoader(getActivity(), Constants.JOIN_TIPDOC_MOVE, new String[] { Constants.columnName(Constants.TABLE_MOVEH, "rowid _id"),
				Constants.columnName(Constants.TABLE_MOVEH, "terminal_id"), Constants.columnName(Constants.TABLE_MOVEH, "moveh_type"),
				Constants.columnName(Constants.TABLE_MOVED, "nommov"), Constants.columnName(Constants.TABLE_MOVEH, "moveh_number"),
				Constants.columnName(Constants.TABLE_MOVEH, "moveh_tipdoc"), Constants.columnName(Constants.TABLE_MOVEH, "moveh_origin"),
				Constants.columnName(Constants.TABLE_POS_WAREHOUSE, "whs_name"), Constants.columnName(Constants.TABLE_MOVEH, "moveh_docori"),
				Constants.columnName(Constants.TABLE_MOVEH, "moveh_date"), Constants.columnName(Constants.TABLE_MOVEH, "moveh_note"),
				Constants.columnName(Constants.TABLE_MOVEH, "moveh_state") }, selection, selectionArgs, Constants
				.columnName(Constants.TABLE_MOVEH, "moveh_date")
				+ " DESC");
	}

	public void onCursorUpdated(Loader loader, Cursor newCursor) {
		// swapCursor does not close the old cursor; the loader owns it and closes it.
		adapter.swapCursor(newCursor);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		adapter.swapCursor(null);
	}

	class MovesAdapter extends CursorAdapter {

		public MovesAdapter(Context context) {
			// Starts without a cursor; onCursorUpdated supplies one when loader 0 finishes.
			super(context, null, CursorAdapter.FLAG_AUTO_REQUERY);
		}

		@Override
		public void bindView(View v, Context ctx, Cursor c) {
			MoveHeaderView headerView = (MoveHeaderView) v;
			try {
				// Terminal id, type and number identify the header, and loadQuantities uses them
				// to load its quantities.
				String terminalId = c.getString(c.getColumnIndexOrThrow("terminal_id"));
				int type = c.getInt(c.getColumnIndexOrThrow("moveh_type"));
				int number = c.getInt(c.getColumnIndexOrThrow("moveh_number"));
				

				// Display values go through SQLBean.getColumnUserValue, and the date is shown
				// relative to now, abbreviated, at minute resolution.
				headerView.bindData(c.getInt(c.getColumnIndexOrThrow("moveh_type")), SQLBean.getColumnUserValue(bean, "moveh_tipdoc", c),
						SQLBean.getColumnUserValue(bean, "nommov", c), SQLBean.getColumnUserValue(bean, "moveh_origin", c),
						SQLBean.getColumnUserValue(bean, "whs_name", c), SQLBean.getColumnUserValue(bean, "moveh_docori", c),
						SQLBean.getColumnUserValue(bean, "moveh_note", c), c.getInt(c.getColumnIndexOrThrow("moveh_state")),
						DateUtils.getRelativeTimeSpanString(c.getLong(c.getColumnIndexOrThrow("moveh_date")), System.currentTimeMillis(),
								DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());

				headerView.loadQuantities(activity, terminalId, type, number);
				
			} catch (SQLException e) {
				LogUtils.showErrorDialog(getActivity(), "Error while setting date in MoveAdapter", e, false);
			}
		}

		@Override
		public View newView(Context ctx, Cursor c, ViewGroup parent) {
			return new MoveHeaderView(ctx, bean);
		}
	}
}
