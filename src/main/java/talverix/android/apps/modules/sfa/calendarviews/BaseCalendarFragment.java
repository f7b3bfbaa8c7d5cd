/*
 * Base for calendar pages that each show one period offset from today and fill it with task
 * assignments read through a loader. onCreate moves the current time by position units of
 * calField, taken from saved state or else the arguments. onActivityCreated then starts loader 0,
 * and a subclass's onCreateLoader narrows that instant to its period and calls createLoader. When
 * the cursor arrives, onLoadFinished hands it through onCursorReady to the subclass's applyCursor,
 * which draws it into the CalendarView built in onCreateView. reloadData repeats the query for the
 * same period.
 */
package talverix.android.apps.modules.sfa.calendarviews;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.calendar.CalendarView;
import talverix.android.apps.modules.sfa.util.CalendarEventCursor;
import talverix.android.apps.modules.sfa.util.CalendarEventLoader;

import java.util.Calendar;

public abstract class BaseCalendarFragment extends Fragment implements
		LoaderManager.LoaderCallbacks {

	/**
	 * Current time shifted to this page's period; subclasses read it to compute query bounds and
	 * clone it before passing it to the view.
	 */
	protected Calendar calendar;
	/**
	 * Offset in units of calField, such as -1 with Calendar.MONTH for last month; both ints are
	 * written to saved state so a recreated page shows the same period.
	 */
	protected int position;
	protected int calField;

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor tmpData = (Cursor) data;
		onCursorReady(loader, tmpData);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calendar = Calendar.getInstance();
		Bundle b = savedInstanceState;
		// Saved state wins over the arguments, so a recreated fragment keeps its page; with
		// neither, both ints stay 0 and the add below moves nothing.
		if (savedInstanceState == null) {
			b = getArguments();
		}
		if (b != null) {

			position = b.getInt("position");
			calField = b.getInt("cal_field");
		}
		// With calField Calendar.MONTH and position 3, the calendar moves three months ahead of
		// now.
		calendar.add(calField, position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The host activity must be a CalendarActivity, or this cast throws.
		CalendarView cv = new CalendarView((CalendarActivity) getActivity());

		return cv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoader(calField);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", position);
		outState.putInt("cal_field", calField);
		setUserVisibleHint(true);
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		CalendarView cv = getCalendarView();
		
		// Guarded so teardown works even when no CalendarView is attached.
		if(cv != null)
		{
			cv.removeAllViews();
		}
		
	}

	public abstract String formatTitle(Calendar c);

	public String getTitle() {
		return formatTitle(calendar);
	}

	public Calendar getCalendar() {
		return calendar;
	}

	protected void startLoader(int calFiled) {

		// One loader id, 0, per fragment: the first call creates it, and later calls such as
		// reloadData restart it so the query runs again.
		Loader loader = getLoaderManager().getLoader(0);

		if (loader == null) {
			getLoaderManager().initLoader(0, null, this);
		} else {
			getLoaderManager().restartLoader(0, null, this);
		}

	}

	public abstract void applyCursor(CalendarEventCursor cursor);

	public CalendarView getCalendarView() {

		return (CalendarView) getView();

	}

	protected Loader createLoader(Calendar start, Calendar end) {

		// Bounds are bound as millisecond strings against assign_date, and BETWEEN includes both
		// ends.
		long startTime = start.getTimeInMillis();
		long endTime = end.getTimeInMillis();

		String loginCode = DbmsProvider.getPosUserCode(getActivity());

		String where = null;
		String[] args = null;

		// with an active user, include unassigned tasks and the user's own
		if (loginCode != null) {
			where = "(assign_date BETWEEN ? AND ?  ) AND (login_code IS NULL OR  login_code = ? )";

			args = new String[] { String.valueOf(startTime),
					String.valueOf(endTime), loginCode };
		} else {
			where = "assign_date BETWEEN ? AND ?   AND login_code IS NULL ";

			args = new String[] { String.valueOf(startTime),
					String.valueOf(endTime) };

		}

		// Left joins keep assignments that have no matching customer or task row, with nulls in
		// those columns.
		String taskAskrInner = Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN,
				"assign_customer", Constants.TABLE_CUSTOMERS, "customer_code");

		String taskAskhInner = Constants.leftJoin(Constants.TABLE_SFA_TASK_ASSIGN,
				"task_code", Constants.TABLE_SFA_TASK_ASKH, "task_code");

		String leftJoin = Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN)
				+ taskAskrInner + taskAskhInner;

		// Rows come ordered by assign_date; rowid is exposed as _id, the column name Android
		// cursor adapters look for.
		CalendarEventLoader loader = new CalendarEventLoader(getActivity(), Constants.tableUri(leftJoin),

		new String[] {

				Constants.columnName(Constants.TABLE_SFA_TASK_ASSIGN,
						"rowid _id"),
				Constants.tableOf(Constants.TABLE_SFA_TASK_ASSIGN) + ".*",
				Constants.columnName(Constants.TABLE_CUSTOMERS,
						"customer_name"),
				Constants.columnName(Constants.TABLE_CUSTOMERS,
						"customer_direcc"),
				Constants.columnName(Constants.TABLE_CUSTOMERS,
						"customer_codpos"),
				Constants.columnName(Constants.TABLE_CUSTOMERS,
						"customer_poblac"),
				Constants.columnName(Constants.TABLE_CUSTOMERS,
						"customer_phone1"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASKH,
						"task_name"),
				Constants.columnName(Constants.TABLE_SFA_TASK_ASKH,
						"task_cancel")

		}, where, args, "assign_date");
		loader.setUpdateThrottle(5000L);
		return loader;

	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Subclasses call this first to show the loading state and then return their own loader
		// from createLoader; the shown subclasses ignore this null.
		getCalendarView().showLoading();
		return null;
	}

	public void onCursorReady(Loader loader, Cursor data) {

		// A null cursor leaves the view as it is, but the options menu is still rebuilt.
		if (data != null) {
			applyCursor((CalendarEventCursor) data);
		}
		getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	public void reloadData() {
		startLoader(calField);
	}
}
