package talverix.android.soap;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import talverix.android.TestReset;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.policy.Policy;
import talverix.android.util.form.PasswordField;
import talverix.stub.soap.StandInSoapServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test fixture: the stand-in SOAP server with the example data, started on a free port, and a
 * default core_connections row (127.0.0.1, that port, http) that the app then loads as it does at
 * start.
 */
public final class StandInFixture {

	public final StandInSoapServer server;
	public final mainApplication app;
	/** The disk tool's folder on the server side */
	public final File files;
	private NetworkInfo network;

	private StandInFixture(String user, String password, boolean digest) throws Exception {
		files = java.nio.file.Files.createTempDirectory("soap-files").toFile();
		server = new StandInSoapServer(null, files);
		server.runScript(new File("stubs/test/java/talverix/stub/soap/example.sql"));
		server.setDigest(digest);
		server.start(0);
		app = (mainApplication) RuntimeEnvironment.getApplication();
		// the databases are process singletons: open them again for this connection
		TestReset.databases();
		SoapServerClient.clearCaches();
		ContentValues cv = new ContentValues();
		cv.put("connection_id", "stand-in");
		cv.put("connection_user_name", user);
		cv.put("connection_user_password", PasswordField.encryptPassword(password));
		cv.put("connection_server_host", "127.0.0.1");
		cv.put("connection_server_port", server.getPort());
		cv.put("connection_server_protocol", "http");
		cv.put("connection_timeout", 20);
		cv.put("connection_is_default", 1);
		DatabaseManager.getCoreInstance(app).insertWithOnConflict("core_connections", null, cv, SQLiteDatabase.CONFLICT_ABORT);
		app.reinitialize();
	}

	public static StandInFixture start() throws Exception {
		return new StandInFixture("demo", "demo", false);
	}

	public static StandInFixture start(String user, String password, boolean digest) throws Exception {
		return new StandInFixture(user, password, digest);
	}

	/** Logs in as the start does: getPolicy with the device's info, the policy stored for the connection. */
	public Policy login() throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		HashMap map = new SoapServerClient(app).getPolicy(app.getSettings().collectInfo(true), raw);
		new Policy(app, map, app.getConnection().getId(), new String(raw.toByteArray(), "UTF-8"));
		app.resetPolicy();
		return app.getPolicy();
	}

	public void stop() {
		server.stop();
	}

	/** Runs SQL on the stand-in's database. */
	public void sql(String sql) throws Exception {
		server.runScript(sql);
	}

	/** The first column of the first row of a query on the stand-in's database. */
	public Object scalar(String sql) throws Exception {
		try (Connection c = server.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Makes the device one with the Google Maps library, which the map screens need. */
	public static void mapsLibrary(mainApplication app) throws Exception {
		java.lang.reflect.Field maps = app.getSettings().getClass().getDeclaredField("mapsLibraryPresent");
		maps.setAccessible(true);
		maps.setBoolean(app.getSettings(), true);
	}

	/** Switches the device's network off or on. */
	public void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (!on && network == null) {
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
	}

	/**
	 * Idles the main looper until the condition holds (background work posts its results there),
	 * failing after 20 seconds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Boolean done;
			try {
				done = condition.call();
			} catch (RuntimeException e) {
				done = Boolean.FALSE;
			}
			if (Boolean.TRUE.equals(done)) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
