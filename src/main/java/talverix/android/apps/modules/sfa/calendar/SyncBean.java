/*
 * An SQLBean bound to a Uri that, after its own commit, passes itself to target.paste and then
 * inserts the target bean; a null target does nothing.
 */
package talverix.android.apps.modules.sfa.calendar;

import android.net.Uri;

import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

class SyncBean extends SQLBean {
	final DayButton owner;
	final SQLBean target;
	SyncBean(DayButton owner, Uri uri, SQLBean target) throws SQLException {
		super(uri);
		this.owner = owner;
		this.target = target;
	}
	
	@Override
	public void afterCommit() throws SQLException {
		if (target != null) {
			target.paste(this);
			target.insert();
			
		}
	}
}
