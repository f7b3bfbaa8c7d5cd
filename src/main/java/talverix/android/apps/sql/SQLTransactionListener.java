/*
 * Callbacks run before and after a form commit; both may throw SQLException.
 */
package talverix.android.apps.sql;

import java.sql.SQLException;

public interface SQLTransactionListener {
	public void beforeCommit() throws SQLException;
	public void afterCommit() throws SQLException;
}
