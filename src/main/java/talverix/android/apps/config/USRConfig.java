/*
 * Loads the users table into one static SQLBean on first getInstance or on reLoad, and exposes its
 * columns through static string and int getters.
 */
package talverix.android.apps.config;

import android.content.ContentResolver;

import talverix.android.apps.Constants;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class USRConfig extends AbstractConfig {
	private static USRConfig m_config_instance;
	private static SQLBean m_data;

	public USRConfig(ContentResolver cr) throws SQLException {
		super(cr);
	}

	public static USRConfig getInstance(ContentResolver cr, boolean reLoad) throws SQLException {
		if (reLoad) {
			m_data = null;
		}
		if (m_data == null) {
			// creamos una instancia para luego acceder por los getters de
			// abajo.
			m_config_instance = new USRConfig(cr);
		}
		return m_config_instance;
	}

	@Override
	public void load(ContentResolver cr) throws SQLException {
		{
			// Unlike the other config classes, load does not check that the table exists before
			// selecting from it.
			m_data = new SQLBean(Constants.TABLE_SYS_USERS);
			m_data.select(true);
		}
	}

	public static String getString(String dbColName) {
		return getString(m_data, dbColName);
	}

	public static int getInt(String dbColName) {
		return getInt(m_data, dbColName);
	}
}
