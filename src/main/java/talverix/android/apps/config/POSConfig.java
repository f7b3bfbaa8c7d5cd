/*
 * Holds terminal configuration merged with store and terminal rows in one static SQLBean, read
 * through static typed getters. getInstance follows the same caching as the other config classes:
 * a new instance, and so a new load, happens only when nothing is cached or reLoad is true.
 * Nothing is loaded while the terminal config table is absent, and the getters then return null, 0
 * or false.
 */
package talverix.android.apps.config;

import android.content.ContentResolver;

import talverix.android.apps.Constants;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class POSConfig extends AbstractConfig {
	private static POSConfig m_config_instance;
	private static SQLBean m_data;

	public POSConfig(ContentResolver cr) throws SQLException {
		super(cr);
	}

	public static POSConfig getInstance(ContentResolver cr, boolean reLoad) throws SQLException {
		if (reLoad) {
			m_data = null;
		}
		if (m_data == null) {
			// creamos una instancia para luego acceder por los getters de
			// abajo.
			m_config_instance = new POSConfig(cr);
		}
		return m_config_instance;
	}

	@Override
	public void load(ContentResolver cr) throws SQLException {
		if (Constants.existsTable(cr, Constants.tableOf(Constants.TABLE_POS_TERMINAL_CONFIG))) {
			m_data = new SQLBean(Constants.TABLE_POS_TERMINAL_CONFIG);
			m_data.select(false);

			SQLBean data2 = new SQLBean(Constants.TABLE_POS_STORE);
			data2.select(true);
			// Store columns are merged in first and terminal columns second, so every lookup goes
			// through a single bean.
			m_data.putAll(data2);

			data2 = new SQLBean(Constants.TABLE_POS_TERMINAL);
			data2.select(true);
			m_data.putAll(data2);
		}
	}

	public static String getString(String dbColName) {
		return getString(m_data, dbColName);
	}

	public static int getInt(String dbColName) {
		return getInt(m_data, dbColName);
	}

	public static boolean getBoolean(String dbColName) {
		return getBoolean(m_data, dbColName);
	}

}
