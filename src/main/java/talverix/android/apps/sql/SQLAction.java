/*
 * Base for a single operation run against an SQLBean.
 */
package talverix.android.apps.sql;

import java.sql.SQLException;

abstract public class SQLAction {

	abstract public void doAction(SQLBean bean) throws SQLException;
	
}
