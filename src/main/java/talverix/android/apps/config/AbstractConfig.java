/*
 * Base for the configuration singletons: the constructor loads data through the subclass's load,
 * and the static helpers read columns from a SQLBean, treating null data as empty.
 */
package talverix.android.apps.config;

import android.content.ContentResolver;

import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public abstract class AbstractConfig {

	protected AbstractConfig(ContentResolver cr) throws SQLException {
		// With a null resolver nothing is loaded.
		if (cr != null)
			load(cr);
	}

	public static boolean exists(SQLBean data) {
		boolean ret = false;
		if (data != null) {
			ret = data.hasRowSelected();
		}
		return ret;
	}

	protected static String getString(SQLBean data, String dbColName) {
		String ret = null;
		if (data != null) {
			ret = data.getString(dbColName);
			if (ret != null && ret.startsWith("\\u"))
				ret = ""+(char)Integer.parseInt(ret.substring(2), 16);
		}
		return ret;
	}

	public static int getInt(SQLBean data, String dbColName) {
		int ret = 0;
		if (data != null)
			ret = data.getInt(dbColName);
		return ret;
	}

	public static boolean getBoolean(SQLBean data, String dbColName) {
		boolean ret = false;
		// Any nonzero int counts as true, e.g. 2 gives true.
		if (data != null)
			ret = data.getInt(dbColName) != 0;
		return ret;
	}

	public abstract void load(ContentResolver cr) throws SQLException;
}
