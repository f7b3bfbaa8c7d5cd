package talverix.android.apps.modules.sfa;

import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.sql.SQLAction;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

/**
 * Before a new assignment is inserted, it takes the GPS position of its customer, so the visit
 * shows on the map and can be navigated to.
 */
class AssignBeforeInsertAction extends SQLAction {

	final CalendarActivity activity;

	AssignBeforeInsertAction(CalendarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void doAction(SQLBean bean) throws SQLException {
		String customer = bean.getString("assign_customer");
		if (customer == null || !Constants.existsTable(activity.getContentResolver(), Constants.TABLE_CUSTOMERS))
			return;
		Cursor c = activity.getContentResolver().query(Constants.TABLE_CUSTOMERS,
				new String[] { "gps_lat", "gps_lon" }, "customer_code = ?", new String[] { customer }, null);
		if (c == null)
			return;
		try {
			if (c.moveToFirst() && !c.isNull(0) && !c.isNull(1)) {
				bean.setDouble("gps_lat", c.getDouble(0));
				bean.setDouble("gps_lon", c.getDouble(1));
			}
		} finally {
			c.close();
		}
	}
}
