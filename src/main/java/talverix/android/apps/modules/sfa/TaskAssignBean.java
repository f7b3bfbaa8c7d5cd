package talverix.android.apps.modules.sfa;

import android.net.Uri;

import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.modules.pos.ticket.SerialNumberGenerator;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * New assignment of the calendar. A visit, where only the customer is asked for, gets its
 * bookkeeping columns here, dated on the chosen day. The calendar is redrawn after the commit.
 */
class TaskAssignBean extends SQLBean {

	final CalendarActivity activity;

	TaskAssignBean(CalendarActivity activity, Uri table, boolean visit, Calendar calendar) throws SQLException {
		super(table);
		this.activity = activity;
		if (visit) {
			String userCode = activity.getUserCode2();
			SerialNumberGenerator sng = new SerialNumberGenerator(userCode, Constants.tableOf(table));
			setString("assign_user", userCode);
			setInt("assign_number", sng.nextNumber(String.valueOf(0)));
			setString("login_code", DbmsProvider.getPosUserCode(activity));
			setInt("assign_type", 0);
			setInt("assign_state", Constants.ASSIGN_STATE_PENDING);
			setLong("assign_date", calendar.getTimeInMillis());
			setTimestamp("date_to_sync", new Timestamp(System.currentTimeMillis()));
			setString("user_created", userCode);
			setTimestamp("date_created", new Timestamp(System.currentTimeMillis()));
			setActionBeforeInsert(new AssignBeforeInsertAction(activity));
		}
	}

	@Override
	public void afterCommit() throws SQLException {
		super.afterCommit();
		activity.refreshCurrentView();
	}
}
