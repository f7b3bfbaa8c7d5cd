/*
 * Caches the label dictionary table as code-to-description pairs in a static SQLBean, read through
 * static getters. getInstance builds an instance only when no data is cached or reLoad is true;
 * its constructor runs load, which fills m_data. Until a load finds the table, getString returns
 * null and getLabel falls back to the key.
 */
package talverix.android.apps.config;

import android.content.ContentResolver;
import android.database.Cursor;

import talverix.android.apps.Constants;
import talverix.android.apps.sql.SQLBean;

import java.sql.SQLException;

public class DICConfig extends AbstractConfig {
	private static DICConfig m_config_instance;
	private static SQLBean m_data;

	public DICConfig(ContentResolver cr) throws SQLException {
		super(cr);
	}

	public static DICConfig getInstance(ContentResolver cr, boolean reLoad) throws SQLException {
		if (reLoad) {
			m_data = null;
		}
		// If the table was missing, m_data stays null, so every later call builds a new instance
		// and tries load again.
		if (m_data == null) {
			// creamos una instancia para luego acceder por los getters de
			// abajo.
			m_config_instance = new DICConfig(cr);
		}
		return m_config_instance;
	}

	@Override
	public void load(ContentResolver cr) throws SQLException {
		if (Constants.existsTable(cr, Constants.tableOf(Constants.TABLE_SYS_DICTIONARY))) {
			Cursor c = cr.query(Constants.TABLE_SYS_DICTIONARY, new String[] { "*" }, null, null, null);

			// Cargamos la tabla de traducciones
			int col_lbl_code = c.getColumnIndexOrThrow("lbl_code");
			int col_lbl_desc = c.getColumnIndexOrThrow("lbl_desc");
			m_data = new SQLBean(Constants.TABLE_SYS_DICTIONARY);
			// Each row becomes one entry keyed by lbl_code.
			while (c.moveToNext()) {
				m_data.put(c.getString(col_lbl_code), c.getString(col_lbl_desc));
			}
			c.close();
		}

	}

	public static String getLabel(String dbColName) {
		String lbl = getString(dbColName);
		// Null or empty descriptions give back the key, e.g. "action_ok" when no row defines it.
		return (lbl == null || lbl.length() == 0 ? dbColName : lbl);
	}

	public static String getString(String dbColName) {
		return getString(m_data, dbColName);
	}
}
