package talverix.android.policy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.main.Desktop;
import talverix.android.soap.parsers.SoapResponseParser;
import talverix.android.util.device.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class Policy.
 */
public class Policy extends HashMap {

	/**
	 * Desktop and roles stay null until load runs, so getDesktopIndex only works after a
	 * successful load.
	 */
	private Desktop desktop;
	private ArrayList roles;
	private boolean loaded;

	/**
	 * Instantiates a new policy.
	 * 
	 * @param context
	 *            the context
	 * @param connectionId
	 *            the current connection connectionId
	 */
	public Policy(Context context, String connectionId) {
		// Set to true even when no row is found or parsing fails. It marks the database-built
		// path, not success.
		loaded = true;
		try {
			// Only the first matching row is read.
			Cursor cursor = DatabaseManager.getCoreInstance(context).rawQueryArgs("SELECT * FROM core_connections_policy WHERE connection_id = ?", new String[] { connectionId });
			String xml = null;
			if(cursor.moveToNext()) {
				xml = cursor.getString(cursor.getColumnIndexOrThrow("connection_xml"));
			}
			cursor.close();

			if (xml != null) {
				// Re-parses the XML that the other constructor stored, expecting a HashMap result.
				SoapResponseParser parser = new SoapResponseParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), "HashMap");
				
				HashMap map = (HashMap) parser.getResultOrThrow();
				if (map != null && !parser.hasFault()) {
					load(map);
					LogUtils2.logWarning(this, "init", "Policy [" + connectionId + "] - loaded from database = " + this);
				}
				else {
					LogUtils2.logWarning(this, "init", "Policy [" + connectionId + "] - failed to load from database " + parser.getFault());
				}
			}
			else {
				LogUtils2.logWarning(this, "init", "Policy [" + connectionId + "] - not found in database for connection");
			}
		}
		catch(Exception e) {
			// Any failure leaves an empty map with loaded still true.
			e.printStackTrace();
		}
	}

	/**
	 * Instantiates a new policy.
	 */
	public Policy(Context context, HashMap map, String connectionId, String xml) {
		// Marks a policy received from the server rather than read back from the database.
		loaded = false;
		load(map);

		// With a null xml the policy lives only in memory. A later database-based construction
		// sees whatever row was stored before.
		if(xml != null) {
    		ContentValues values = new ContentValues();
    		values.put("connection_id", connectionId);
    		values.put("connection_xml", xml);
    		// CONFLICT_REPLACE replaces a row that violates a unique constraint instead of failing
    		// the insert.
    		DatabaseManager.getCoreInstance(context).getDatabase().insertWithConflict("core_connections_policy", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    		LogUtils2.logWarning(this, "init", "Policy [" + connectionId + "] -  get from server and stored in db =" + this);
		}
		else {
			LogUtils2.logWarning(this, "init", "Policy [" + connectionId + "] -  get from server but not stored in db =" + this);
		}
	}

	/**
	 * Load.
	 *
	 * @param map the map
	 */
	private void load(HashMap map) {
		// The entries must be copied first, because every following step reads them back through
		// get().
		super.putAll(map);
		// Keep a reference to the error mail address
		DeviceInfo.setSupportAddress((String) get("error_mail"));
		// Roles of the user in the application
		roles = (ArrayList) get("roles");
		// Built from this map after putAll, so it sees every entry.
		desktop = new Desktop(this);
		ExtendedResultSet.setLocaleFormats((String) get("number_format"), (String) get("date_format"), (String) get("time_format"), (String) get("datetime_format"));
	}

	/**
	 * Checks if is loaded.
	 * 
	 * @return true, if is loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Gets initial desktop destID.
	 * 
	 * @return the destID
	 */
	public int getDesktopIndex() {
		return desktop.getDeskId();
	}

	/**
	 * Gets default desktop.
	 * 
	 * @return the desktop
	 */
	public Desktop getDesktop() {
		return desktop;
	}

	/**
	 * Gets the lang.
	 *
	 * @return the lang
	 */
	public String getLang() {
		return (String) get("lang");
	}

	/**
	 * Gets the soap version.
	 * 
	 * @return the soap version
	 */
	public Integer getSoapVersion() {
		// The value must be an Integer, otherwise a ClassCastException is thrown. Returns null
		// when the key is absent.
		return (Integer) get("webstudio-core-soap-version");
	}

	/**
	 * Gets the single db.
	 * 
	 * @return the single db
	 */
	public String getSingleDb() {
		return (String) get("single_db");
	}

	/**
	 * Adds the role.
	 * 
	 * @param role
	 *            the role
	 */
	public void addRole(String role) {
		// Creates the list on first use. Duplicate roles are ignored.
		if (roles == null) {
			roles = new ArrayList();
		}
		if (!roles.contains(role)) {
			roles.add(role);
		}
	}

	/**
	 * Gets the roles.
	 * 
	 * @return the roles
	 */
	public ArrayList getRoles() {
		return roles;
	}

	/**
	 * Checks for role.
	 * 
	 * @param role
	 *            the role
	 * 
	 * @return true, if successful
	 */
	public boolean hasRole(String role) {
		// Without any roles loaded, every check returns false.
		return roles != null ? roles.contains(role) : false;
	}

	/**
	 * Gets an Int from the policy. If not found gets the supplied defaultValue
	 * 
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the defaultValue
	 * 
	 * @return the int
	 */
	public int getInt(String key, int defaultValue) {
		Object obj = get(key);
		if (obj != null) {
			// Any Number works. A Double 2.9 gives 2, and a non-Number value throws
			// ClassCastException.
			return ((Number) obj).intValue();
		}
		return defaultValue;
	}

}
