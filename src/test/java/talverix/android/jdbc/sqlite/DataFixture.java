package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talverix.android.activity.BaseActivity;
import talverix.android.mainApplication;
import talverix.android.TestReset;
import talverix.android.util.form.PasswordField;
import talverix.stub.soap.StandInSoapServer;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Local data as the program leaves it: the two databases opened through DatabaseManager, a
 * default connection row (the one the Connections screen writes) pointing at the stand-in
 * server, and tables created through the app's own SQL.
 */
public final class DataFixture {

	private DataFixture() {
	}

	/**
	 * Forgets the databases and caches that are open (each test's application starts with its
	 * own services, see TestReset) and runs the screens' AsyncTasks on the calling thread.
	 */
	public static void reset() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		TestReset.caches();
	}

	public static mainApplication app() {
		return (mainApplication) RuntimeEnvironment.getApplication();
	}

	public static DatabaseManager db() {
		return DatabaseManager.getUserInstance(app());
	}

	/**
	 * The connection (user demo) to 127.0.0.1:port, the only one, then the app re-reads it and
	 * opens that connection's user database.
	 */
	public static void connect(int port) {
		ContentValues v = new ContentValues();
		v.put("connection_id", "c1");
		v.put("connection_user_name", "demo");
		v.put("connection_user_password", PasswordField.encryptPassword("demo"));
		v.put("connection_server_host", "127.0.0.1");
		v.put("connection_server_port", port);
		v.put("connection_server_protocol", "http");
		v.put("connection_is_default", 1);
		DatabaseManager core = DatabaseManager.getCoreInstance(app());
		core.deleteRows("core_connections", null, null);
		core.insert("core_connections", v);
		app().reinitialize();
		// the policy the app keeps for the connection
		app().getPolicy();
	}

	/** The stand-in server with its example data, and the default connection to it. */
	public static StandInSoapServer server() throws Exception {
		StandInSoapServer server = new StandInSoapServer(null, null);
		server.runScript(new File("stubs/test/java/talverix/stub/soap/example.sql"));
		server.start(0);
		connect(server.getPort());
		return server;
	}

	/** The user's policy with the sqlite role, as the server grants it (soap_user_role). */
	public static void grantSqlite() {
		app().getPolicy().addRole("sqlite");
	}

	/** A synced table customer(id, name, city, balance) with three rows, stamped as from "demo". */
	public static void customers() {
		DatabaseManager db = db();
		db.execSql("CREATE TABLE customer (id INTEGER PRIMARY KEY, name VARCHAR(64) NOT NULL, city VARCHAR(64), balance DECIMAL(12,2))");
		db.execSql("CREATE INDEX i_customer_city ON customer(city)");
		db.execSql("INSERT INTO customer VALUES (1, 'Ana Lopez', 'Madrid', 120.5)");
		db.execSql("INSERT INTO customer VALUES (2, 'Jordi Puig', 'Barcelona', 80)");
		db.execSql("INSERT INTO customer VALUES (3, 'Marta Ruiz', 'Madrid', 0)");
		stamp("customer", "demo");
	}

	/**
	 * The stamp the server's sync rules leave for a table of the given server database (the
	 * app's own cron may have written it first).
	 */
	public static void stamp(String table, String dbms) {
		ContentValues v = new ContentValues();
		v.put("table_dbms", dbms);
		v.put("table_order", 1);
		v.put("table_name", table);
		v.put("table_mode", "M");
		v.put("table_query_limit", 0);
		v.put("table_column_pk", "id");
		db().insertWithConflict("wic_sync_table_stamps", null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Waits for the screen's background process, then runs what it posted to the main thread. */
	public static void finish(BaseActivity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (activity.getController().isRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertFalse("process still running", activity.getController().isRunning());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
