/*
 * Loads one row of core_connections into a read-only holder and derives the values callers use to
 * reach and identify the server. The constructor picks the row, reads and decrypts it, and closes
 * the cursor. isValid reports whether the essentials were found, and computeHash turns user name
 * and host into the key for the connection's local database file and its rows in the core tables.
 */
package talverix.android.activity.connections;

import android.content.Context;
import android.database.Cursor;

import talverix.android.font.StringUtils;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.util.form.PasswordField;

import java.util.Locale;
import java.util.zip.CRC32;

/**
 * Holder for connection data.
 */
public class ConnectionInfo {
    private String id;

    private int debugLevel;
    private String userName;
    private String password;
    private boolean passwordRequired;
    private boolean encrypted;
    private String host;
    private int port;
    private String protocol;
    private int timeout;

    public ConnectionInfo(Context cx, DatabaseManager database) {
    	this(cx, database, -1);
    }

    /**
     * With exactly one row, the filter is dropped and that row is used whatever selectedConnection
     * says; otherwise -1 picks the row flagged as default and any other value picks that rowid.
     */
    public ConnectionInfo(Context cx, DatabaseManager database, int selectedConnection) {
    	String query = "SELECT rowid, * FROM core_connections ";
		if (database.getRowCount("core_connections") == 1) {
			query += "";
		} else {
	        if (selectedConnection == -1) {
		        query += " WHERE connection_is_default != 0";
	        } else {
	        	query += " WHERE rowid = " + selectedConnection;
	        }
		}
		Cursor crs = database.rawQuery(query);
		// Only the first matching row is read; with none, strings stay null and numbers stay 0, so
		// isValid returns false.
		if (crs.moveToNext()) {
			this.id = StringUtils.nullIfBlank(crs.getString(crs.getColumnIndexOrThrow("connection_id")));
			this.userName = StringUtils.nullIfBlank(crs.getString(crs.getColumnIndexOrThrow("connection_user_name")));
			this.password = StringUtils.nullIfBlank(crs.getString(crs.getColumnIndexOrThrow("connection_user_password")));
			this.host = StringUtils.nullIfBlank(crs.getString(crs.getColumnIndexOrThrow("connection_server_host")));
			this.port = crs.getInt(crs.getColumnIndexOrThrow("connection_server_port"));
			this.protocol = StringUtils.nullIfBlank(crs.getString(crs.getColumnIndexOrThrow("connection_server_protocol")));
			this.timeout = crs.getInt(crs.getColumnIndexOrThrow("connection_timeout"));
			this.debugLevel = crs.getInt(crs.getColumnIndexOrThrow("enable_debug"));
			// The stored password is encrypted and is decrypted after the blank check.
			this.password = PasswordField.decryptPassword(this.password);
			// These flags are true only when the stored integer is exactly 1.
			this.passwordRequired = (crs.getInt(crs.getColumnIndexOrThrow("connection_req_password")) == 1);
			this.encrypted = (crs.getInt(crs.getColumnIndexOrThrow("connection_encrypted")) == 1);
		}
		crs.close();
    }
    /**
     * For example, a row missing its host, or with port 0, is invalid; timeout and password are
     * not checked.
     */
    public boolean isValid() {
        if (this.userName == null ||
                this.host == null ||
                this.protocol == null ||
                this.port == 0) {
            return false;
        } else {
            return true;
        }
    }

    public String getEndpoint() {
        return this.protocol + "://" + this.host + ":" + this.port;
    }

    public String getDisplayName() { return this.userName + "@" + this.protocol + "://" + this.host + ":" + this.port; }

    public String getId() {
        return this.id;
    }

    public int getDebugLevel() {
    	return this. debugLevel;
    }
    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public boolean isPasswordRequired() {
    	return this.passwordRequired;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public String getHash() {
        return computeHash(this.userName, this.host);
    }

    /** The code of the connection's user, which the core tables record (user_code) */
    public String getUserCode() {
        return this.userName;
    }

    /** What tells this connection's rows from other connections' in the core tables: its hash */
    public String getConnectionUuid() {
        return getHash();
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    /**
     * Returns "" when either part is null. Otherwise the user name bytes and then the host bytes,
     * in the platform default charset, go into one CRC32, so the result equals the CRC of their
     * concatenation; it is printed in uppercase hex without leading zeros, so a CRC of 0x0A1B2C3D
     * gives "A1B2C3D".
     */
    public static final String computeHash(String userName, String host) {
        if (userName == null || host == null) {
            return "";
        }
        CRC32 crc32 = new CRC32();
        byte[] buffer = userName.getBytes();
        crc32.update(buffer);
        buffer = host.getBytes();
        crc32.update(buffer);
        return Long.toHexString(crc32.getValue()).toUpperCase(Locale.US);
    }
}
