/*
 * Holds one task assignment row as a map of string column values plus parsed fields for its id,
 * date, state, progress and type, built either from a database cursor or from another map. State,
 * progress and date decide a status code from 1 to 7, and the static lookups turn that code into
 * the border, colour, marker and icon resources used by the calendar views. An assigned item with
 * no matching reschedule row is treated as missed; this check runs when the item is built from a
 * cursor and again on each reloadState. The item also opens the survey screen and the assign and
 * customer edit forms, whose beans write changes back and refresh the calendar.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.config.DICConfig;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.log.LogUtils;
import talverix.android.apps.modules.sfa.CalendarActivity;
import talverix.android.apps.modules.sfa.SurveyActivity;
import talverix.android.apps.sql.SQLBean;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.util.ParcelableHashMap;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class CalendarEventItem extends ParcelableHashMap {
	/**
	 * Database row id used by reloadState and editAssign to select this assignment again; the map
	 * constructor does not set it, so it stays 0 there.
	 */
	private int rowId;
	private Calendar date;
	/**
	 * Raw state code: 2 assigned, 3 postponed, 10 missed; applyReschedule may turn 2 into 10 in
	 * this field only, not in the map or the database.
	 */
	private short assignState;
	/**
	 * Progress value where exactly 100 means completed.
	 */
	private short assignProgress;
	private boolean standardType;
	/**
	 * Date text plus customer; equals compares only this, so two items on the same day for the
	 * same customer are equal.
	 */
	private String groupKey;
	private String customerCode;

	public CalendarEventItem(Cursor cursor) throws SQLException {
		// getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the
		// query must select every column read here.
		rowId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		assignState = cursor.getShort(cursor
				.getColumnIndexOrThrow("assign_state"));
		assignProgress = cursor.getShort(cursor
				.getColumnIndexOrThrow("assign_progress"));
		// Type 0 is the standard type; any other value is not.
		standardType = (cursor.getInt(cursor.getColumnIndexOrThrow("assign_type")) == 0);

		customerCode = cursor.getString(cursor
				.getColumnIndexOrThrow("assign_customer"));
		String customerName = cursor.getString(cursor
				.getColumnIndexOrThrow("customer_name"));

		// fall back to customer code if customer name is empty
		if (customerName == null || customerName.length() == 0)
			customerName = customerCode;

		date = Calendar.getInstance();
		// assign_date holds epoch milliseconds, read into a calendar in the device's default time
		// zone.
		date.setTimeInMillis(cursor.getLong(cursor
				.getColumnIndexOrThrow("assign_date")));

		// Keyed on customer code here, whereas the map constructor keys on customer name.
		groupKey = getDateText() + customerCode;

		// The same values are also kept as strings in the map, which is what getValue and the map
		// constructor read back.
		putValue("assign_user", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_user")));
		putValue("assign_type", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_type")));

		putValue("assign_number", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_number")));
		putValue("assign_docori", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_docori")));

		putValue("assign_customer", customerCode);

		putValue("task_code", cursor.getString(cursor
				.getColumnIndexOrThrow("task_code")));
		putValue("assign_desc", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_desc")));
		putValue("assign_coment", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_coment")));
		putValue("assign_date", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_date")));
		putValue("assign_state", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_state")));
		putValue("assign_progress", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_progress")));
		putValue("gps_lon", cursor.getString(cursor.getColumnIndexOrThrow("gps_lon")));
		putValue("gps_lat", cursor.getString(cursor.getColumnIndexOrThrow("gps_lat")));

		putValue("assign_time", cursor.getString(cursor
				.getColumnIndexOrThrow("assign_time")));
		putValue("task_name", cursor.getString(cursor
				.getColumnIndexOrThrow("task_name")));
		putValue("task_cancel", cursor.getString(cursor
				.getColumnIndexOrThrow("task_cancel")));

		putValue("customer_name", customerName);
		putValue("customer_direcc", cursor.getString(cursor
				.getColumnIndexOrThrow("customer_direcc")));
		putValue("customer_codpos", cursor.getString(cursor
				.getColumnIndexOrThrow("customer_codpos")));
		putValue("customer_poblac", cursor.getString(cursor
				.getColumnIndexOrThrow("customer_poblac")));
		putValue("customer_phone1", cursor.getString(cursor
				.getColumnIndexOrThrow("customer_phone1")));

		// Must run last, because it queries the reschedule table with assign_user, assign_number,
		// assign_type and assign_customer taken from the map.
		applyReschedule();
	}

	// constructs a CalendarEventItem from a ParcelableHashMap
	public CalendarEventItem(ParcelableHashMap map) {
		// Every key and value is copied as a string, then the parsed fields are rebuilt from them;
		// a missing or non-numeric state, progress, type or date throws NumberFormatException.
		Set<Map.Entry> entrys = (Set<Map.Entry>) map.getMap().entrySet();
		for (Map.Entry mapEntry : entrys) {
			putValue((String) mapEntry.getKey(), (String) mapEntry.getValue());
		}

		assignState = Short.parseShort(getValue("assign_state"));
		assignProgress = Short.parseShort(getValue("assign_progress"));
		standardType = (Integer.parseInt(getValue("assign_type")) == 0);

		date = Calendar.getInstance();
		date.setTimeInMillis(Long.parseLong(getValue("assign_date")));

		// applyReschedule is not called here, so the state is exactly the one in the map's
		// assign_state string.
		groupKey = getDateText() + getValue("customer_name");
	}

	@Override
	public String toString() {
		return "EventItem transferred: " + isMissed() + "  completed: "
				+ isCompleted() + " " + getMap().toString();
	}

	@Override
	public boolean equals(Object o) {
		// o must be a non-null CalendarEventItem, otherwise the cast or the field access throws.
		return ((CalendarEventItem) o).groupKey.equals(groupKey);
	}

	public Calendar getDate() {
		return date;
	}

	/**
	 * Re-reads state and progress for rowId from the assign table and applies the reschedule rule
	 * again; if the row is gone it returns false and leaves the fields as they were. Map values
	 * are not updated.
	 */
	public boolean reloadState() throws SQLException {
		boolean success = true;
		SQLBean sqlBean = new SQLBean(Constants.TABLE_SFA_TASK_ASSIGN,
				"rowid = ?");

		if (sqlBean.select(new String[] { String.valueOf(rowId) }, false)) {
			assignState = sqlBean.getShort("assign_state");
			assignProgress = sqlBean.getShort("assign_progress");

			applyReschedule();
		} else {
			success = false;
		}

		return success;
	}

	private void applyReschedule() throws SQLException {
		// an assigned item (state 2) without a reschedule record is set to
		// missed (state 10)
		if (assignState == 2) {
			SQLBean sqlBean = new SQLBean(Constants.TABLE_SFA_TASK_RESH);

			if (!sqlBean.select(
					"assign_user = ? AND assign_number = ? AND assign_type = ? AND assign_customer = ?",
					new String[] { getValue("assign_user"), getValue("assign_number"),
							getValue("assign_type"), getValue("assign_customer") }, false)) {
				assignState = 10;
			}
		}
	}

	public String getDayOfMonth() {
		return String.valueOf(date.get(Calendar.DAY_OF_MONTH));
	}

	public String getMonthText() {
		return String.valueOf(date.get(Calendar.MONTH));
	}

	/**
	 * Month is zero-based and nothing is padded, so the 5th of March gives year-2-5.
	 */
	public String getDateText() {
		return String.valueOf(date.get(Calendar.YEAR)) + "-"
				+ String.valueOf(date.get(Calendar.MONTH)) + "-"
				+ String.valueOf(date.get(Calendar.DAY_OF_MONTH));
	}

	public boolean isStandardType() {
		return standardType;
	}

	public boolean isAssigned() {
		return assignState == 2;
	}

	public boolean isPostponed() {
		return assignState == 3;
	}

	public boolean isMissed() {
		return assignState == 10;
	}

	public boolean isCompleted() {
		return assignProgress == 100;
	}

	public int getProgressPercent() {
		// A missed item counts as fully progressed, which fills its stars and counts it as
		// complete in EventGroup's checks.
		return isMissed() ? 100 : assignProgress;
	}

	// status codes as returned by getStatusCode()
	public static int getStarBorderRes(int statusCode) {
		switch (statusCode) {
		case 1:
			return R.drawable.star_round_border_silver;
		case 2:
			return R.drawable.star_round_border_lightblue;
		case 3:
			return R.drawable.star_round_border_green;
		case 4:
			return R.drawable.star_round_border_orange;
		case 5:
			return R.drawable.star_round_border_yellow;
		case 6:
			return R.drawable.star_round_border_magenta;
		case 7:
			return R.drawable.star_round_border_red;
		// Codes outside 1 to 7 get the same red border as 7; getPlainColorRes and getTaskMarkerRes
		// follow the same scheme.
		default:
			return R.drawable.star_round_border_red;
		}
	}

	public static int getPlainColorRes(int statusCode) {
		switch (statusCode) {
		case 1:
			return R.color.plain_silver;
		case 2:
			return R.color.plain_lightblue;
		case 3:
			return R.color.plain_green;
		case 4:
			return R.color.plain_orange;
		case 5:
			return R.color.plain_yellow;
		case 6:
			return R.color.plain_magenta;
		case 7:
			return R.color.plain_red;
		default:
			return R.color.plain_red;
		}
	}

	public static int getTaskMarkerRes(int statusCode) {
		switch (statusCode) {
		case 1:
			return R.drawable.task_marker_silver;
		case 2:
			return R.drawable.task_marker_blue;
		case 3:
			return R.drawable.task_marker_green;
		case 4:
			return R.drawable.task_marker_orange;
		case 5:
			return R.drawable.task_marker_yellow;
		case 6:
			return R.drawable.task_marker_magenta;
		case 7:
			return R.drawable.task_marker_red;
		default:
			return R.drawable.task_marker_red;
		}
	}

	/**
	 * Unlike the static lookups, code 6 and any unknown code both give the magenta icon; the
	 * item's own state is not used.
	 */
	public int getStarIconRes(int statusCode) {
		switch (statusCode) {
		case 1:
			return R.drawable.star_icon_silver;
		case 2:
			return R.drawable.star_icon_blue;
		case 3:
			return R.drawable.star_icon_green;
		case 4:
			return R.drawable.star_icon_orange;
		case 5:
			return R.drawable.star_icon_yellow;
		case 7:
			return R.drawable.star_icon_red;
		default:
			return R.drawable.star_icon_magenta;
		}
	}

	// 1 missed, 2 assigned, 3 completed, 4 postponed, 5 started,
	// 6 not started yet, 7 overdue without progress
	public int getStatusCode() {
		// Order decides overlaps: a postponed item with progress 100 is completed (3), and a
		// missed item is 1 even though its percentage reads 100.
		if (isMissed()) {
			return 1;
		} else if (isAssigned()) {
			return 2;
		} else if (isCompleted()) {
			return 3;
		} else if (isPostponed()) {
			return 4;
		} else if (getDate().before(Calendar.getInstance())) {
			if (getProgressPercent() <= 0)
				return 7;
			return 5;
		} else if (getProgressPercent() <= 0) {
			return 6;
		}

		return 5;
	}

	public boolean isSameDay(Calendar day) {
		// Compares year, month and day fields only, so the time of day is ignored.
		return date.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& date.get(Calendar.MONTH) == day.get(Calendar.MONTH)
				&& date.get(Calendar.DAY_OF_MONTH) == day
						.get(Calendar.DAY_OF_MONTH);
	}

	public void openSurvey(CalendarActivity parentActivity) {
		Intent i = new Intent(parentActivity, SurveyActivity.class);
		// The whole item goes into the intent as an extra under "task", and the activity is
		// started with request code 1.
		i.putExtra("task", this);

		parentActivity.startActivityForResult(i, 1);
	}

	public void editAssign(CalendarActivity parentActivity, String headerLabel) {
		try {
			// AssignSQLBean makes the calendar redraw its current view once the edited row is
			// committed.
			SQLBean sqlBean = new AssignSQLBean(this,
					Constants.TABLE_SFA_TASK_ASSIGN, "rowid = ?",
					parentActivity);
			sqlBean.select(new String[] { String.valueOf(rowId) }, true);

			// Only the change reason, date and comment columns are offered in the form.
			SQLEditForm sqlForm = sqlBean.edit(parentActivity, headerLabel,
					new String[] { "assign_ch_reason", "assign_date",
							"assign_coment" }, true, false);

			// add Edit customer option
			sqlForm.getDialog().setButton(DialogInterface.BUTTON_NEUTRAL,
					DICConfig.getLabel("action_edit_customer"),
					new EditCustomerClickListener(this, parentActivity));

			sqlForm.show();
		} catch (Exception e) {
			// Any failure while loading or showing the form is shown as an error dialog instead of
			// being thrown.
			LogUtils.showErrorDialog(parentActivity, "Unable to edit assign", e, false);
		}
	}

	public void editCustomer(Activity parentActivity) throws SQLException {
		SQLBean customers = null;
		// The customers table is optional; without it only customers already in the new-customers
		// table can be edited.
		if (Constants.existsTable(parentActivity.getContentResolver(),
				Constants.TABLE_CUSTOMERS))
			customers = new SQLBean(Constants.TABLE_CUSTOMERS,
					new String[] { "customer_code" });

		SQLBean customersNew = new CustomerSQLBean(this,
				Constants.TABLE_CUSTOMERS_NEW, new String[] { "customer_code" },
				customers);

		// On a customer's first edit its row is copied from the customers table into the
		// new-customers table with the user's code and state "P", so edits go to that copy.
		if (!customersNew.select(new String[] { customerCode })
				&& customers != null
				&& customers.select(new String[] { customerCode })) {
			customersNew.setString("user_code", getUserCode());
			customersNew.setString("customer_state", "P");
			customersNew.paste(customers);
			customersNew.insert();
		}

		// Selecting again picks up a row just inserted; the user, code and state columns stay out
		// of the form, and CustomerSQLBean writes committed values back to the customers row when
		// that table exists.
		if (customersNew.select(new String[] { customerCode })) {
			customersNew.edit(parentActivity, DICConfig
					.getLabel("action_edit_customer"), customersNew
					.getColumnsExcluding(new String[] { "user_code",
							"customer_code", "customer_state" }), true);
		} else {
			LogUtils.showConfirmationDialog(parentActivity, "Edit customer",
					"Customer '" + customerCode + "' not found");
		}
	}

	public String getUserCode() {
		return USRConfig.getString("user_code");
	}
}
