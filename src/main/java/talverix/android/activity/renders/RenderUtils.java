package talverix.android.activity.renders;

import android.app.Activity;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.log.LogUtils2;

import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;

/**
 * Useful methods for resultset views.
 */
public class RenderUtils {

	/**
	 * Checks all editable and non-nullable columns if they contain non-null
	 * values.
	 * 
	 * @param activity
	 *            the activity
	 * @param resultSet
	 *            the resultset to check
	 * @return false if a required column is empty
	 * @throws SQLException
	 *             if error reading values from the resultset
	 */
	public static boolean checkRequiredColumns(Activity activity,
			ExtendedResultSet resultSet) throws SQLException {
		// Metadata columns are 1-based, so the 0-based loop index c is read as c + 1.
		ResultSetMetaData rsmeta = resultSet.getMetaInfo();
		for (int c = 0; c < rsmeta.getColumnCount(); c++) {
			// A column fails only if it is editable, not auto-increment, declared columnNoNulls
			// and null in the current row. columnNullableUnknown passes. The check stops at the
			// first failing column after showing its label.
			if (resultSet.isColumnEditable(c + 1)
					&& !rsmeta.isAutoIncrement(c + 1)
					&& rsmeta.isNullable(c + 1) == ResultSetMetaData.columnNoNulls
					&& resultSet.getObject(c + 1) == null) {
				LogUtils2.showInfoDialog(activity, activity
						.getString(R.string.input_data_required), rsmeta
						.getColumnLabel(c + 1), false);
				LogUtils2.logDebug(activity, "_isCompleted", "Column " + (c + 1)
						+ " is " + resultSet.getObject(c + 1));
				return false;
			}
		}
		return true;
	}

	/**
	 * THIS: returns the column value. USER: returns the connected user. DBMS:
	 * returns the resultset's dbms. CURRENT or TODAY: returns now as date, time
	 * or timestamp. GPS_LAT, GPS_LONG: returns the last known position. Any
	 * other value is parsed for the column.
	 * 
	 * @param app
	 *            the current application
	 * @param activity
	 *            the current activity
	 * @param resultSet
	 *            the resultSet
	 * @param column
	 *            the column for which we read the value
	 * @param typeColumn
	 *            java.sql.Type of column
	 * @param rhs
	 *            the value to resolve
	 * @return the resolved value
	 */
	public static Object resolveValue(mainApplication app, Activity activity,
			ExtendedResultSet resultSet, int column, int typeColumn, String rhs)
			throws IOException, SQLException, ParseException {
		// Keywords match case-insensitively. rhs must not be null.
		if (rhs.equalsIgnoreCase("THIS")) {
			return resultSet.getObject(column);
		} else if (rhs.equalsIgnoreCase("USER")) {
			return app.getConnection().getUserName();
		} else if (rhs.equalsIgnoreCase("DBMS")) {
			return resultSet.getDatabaseType();
		} else if (rhs.equalsIgnoreCase("CURRENT")
				|| rhs.equalsIgnoreCase("TODAY")) {
			// For any type other than DATE, TIME or TIMESTAMP, CURRENT/TODAY leaves the switch and
			// the literal text is returned.
			switch (typeColumn) {
			case Types.DATE:
				return new java.sql.Date(System.currentTimeMillis());
			case Types.TIME:
				return new java.sql.Time(System.currentTimeMillis());
			case Types.TIMESTAMP:
				return new java.sql.Timestamp(System.currentTimeMillis());
			}
		} else if (rhs.equalsIgnoreCase("GPS_LAT")) {
			// Without a known location, latitude resolves to 0.0 rather than null; GPS_LONG does
			// the same.
			if (app.getLastLocation() != null) {
				return app.getLastLocation().getLatitude();
			} else {
				return 0d;
			}
		} else if (rhs.equalsIgnoreCase("GPS_LONG")) {
			if (app.getLastLocation() != null) {
				return app.getLastLocation().getLongitude();
			} else {
				return 0d;
			}
		} else {
			// Any other text is parsed as a value of the column's type.
			return resultSet.parseValue(column, typeColumn, rhs, 0);
		}
		return rhs;
	}

}
