package talverix.android.apps.sql;

/**
 * Helpers for SQL text built by the beans and the lookup widgets.
 */
public class SQLUtils {

	/**
	 * Doubles every single quote so the value can stand inside a quoted SQL literal; null stays
	 * null.
	 */
	public static String escape(String value) {
		if (value == null) return null;
		return value.replace("'", "''");
	}

}
