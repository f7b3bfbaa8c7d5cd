package talverix.android.apps.modules.sfa.calendar;

import android.net.Uri;

import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

// handle events of customer bean
class CustomerSQLBean extends SQLBean {
	final CalendarEventItem item;
	final SQLBean parentBean;

	CustomerSQLBean(CalendarEventItem item, Uri uri, String[] primaryKey,
			SQLBean parentBean) throws SQLException {
		super(uri, primaryKey);

		this.item = item;
		this.parentBean = parentBean;
	}

	/**
	 * When the customers table exists, committed edits are copied into its bean and updated there
	 * too. Otherwise only the new-customers table changes.
	 */
	@Override
	public void afterCommit() {
		// copy the committed values into the customers bean
		if (parentBean != null) {
			parentBean.paste(this);
		}

		// and store them there as well
		if (parentBean != null) {
			parentBean.update();
		}
	}
}
