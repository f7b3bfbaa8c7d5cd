package talverix.android.apps;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talverix.android.TestReset;
import talverix.android.hardware.bluetooth.BluetoothService;
import talverix.android.jdbc.sqlite.DatabaseManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Local tables of the field apps as the sync leaves them: each table gets the columns that the
 * Constants registry requires of it (plus any a test names), a wic_sync_table_stamps row of the
 * remote database, and rows written through the app's own user DatabaseManager.
 */
public final class AppsFixture {

	public static final String DBMS = "demo";

	private static int order;

	private AppsFixture() {
	}

	/**
	 * Forgets the process-wide state the previous test left (databases of a deleted data
	 * directory, caches of its tables), runs AsyncTasks on the calling thread, and lets the
	 * device's stand-ins (media player, the core Bluetooth service binder) answer.
	 */
	public static void reset() throws Exception {
		TestReset.caches();
		order = 0;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// sounds the screens play are there
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// the dashboard binds the core Bluetooth service: bind to the real one
		ComponentName bt = new ComponentName(app(), BluetoothService.class);
		IBinder binder = Robolectric.buildService(BluetoothService.class).create().get().onBind(new Intent());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(bt, binder);
	}

	public static DatabaseManager db() {
		return DatabaseManager.getUserInstance(RuntimeEnvironment.getApplication());
	}

	/** The registered columns of a table, required or optional, over every application. */
	@SuppressWarnings("unchecked")
	static LinkedHashSet<String> registered(Uri table) throws Exception {
		LinkedHashSet<String> cols = new LinkedHashSet<>();
		for (String name : new String[] { "m_requiredApplicationTableColumns", "m_optionalApplicationTableColumns" }) {
			Field f = Constants.class.getDeclaredField(name);
			f.setAccessible(true);
			for (Object app : ((HashMap<String, HashMap<Uri, String[]>>) f.get(null)).values()) {
				String[] c = ((HashMap<Uri, String[]>) app).get(table);
				if (c != null)
					for (String s : c)
						cols.add(s);
			}
		}
		return cols;
	}

	/** Creates every table the application requires that is not there yet. */
	@SuppressWarnings("unchecked")
	public static void module(String application) throws Exception {
		Field f = Constants.class.getDeclaredField("m_requiredApplicationTableColumns");
		f.setAccessible(true);
		for (Uri table : ((HashMap<String, HashMap<Uri, String[]>>) f.get(null)).get(application).keySet())
			if (!db().hasTable(Constants.tableOf(table)))
				table(table);
	}

	/** The SQL type a synced column of this name gets. */
	static String typeOf(String col) {
		if (col.contains("date"))
			return "DATE";
		if (col.endsWith("_bytes") || col.endsWith("_image") || col.endsWith("_img"))
			return "BLOB";
		if (col.contains("amount") || col.contains("qty") || col.contains("price") || col.startsWith("gps_"))
			return "DECIMAL(16,4)";
		if (col.endsWith("seqno") || col.endsWith("_number") || col.endsWith("_state") || col.endsWith("_order")
				|| col.endsWith("_progress") || col.endsWith("_mode") || col.endsWith("_required") || col.equals("sernum")
				|| col.equals("assign_type") || col.equals("ask_type") || col.equals("moveh_type"))
			return "INTEGER";
		return "VARCHAR(255)";
	}

	/**
	 * Creates a synced table with its registered columns and the extra ones ("name" or "name TYPE"),
	 * and stamps it as synced without error.
	 */
	public static void table(Uri table, String... extra) throws Exception {
		String name = Constants.tableOf(table);
		LinkedHashSet<String> cols = registered(table);
		HashMap<String, String> types = new HashMap<>();
		for (String e : extra) {
			String[] p = e.trim().split("\\s+", 2);
			cols.add(p[0]);
			if (p.length > 1)
				types.put(p[0], p[1]);
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (");
		String sep = "";
		for (String c : cols) {
			sql.append(sep).append(c).append(' ').append(types.containsKey(c) ? types.get(c) : typeOf(c));
			sep = ", ";
		}
		db().execSQL(sql.append(")").toString());
		stamp(name, null);
	}

	/** A stamps row for the table, with the sync error the last sync left (null when none). */
	public static void stamp(String name, String error) {
		ContentValues v = new ContentValues();
		v.put("table_dbms", DBMS);
		v.put("table_order", ++order);
		v.put("table_name", name);
		v.put("table_mode", "D");
		v.put("table_query_limit", 0);
		v.put("sync_date", System.currentTimeMillis());
		v.put("sync_rows", 0);
		v.put("sync_error", error);
		db().insertWithOnConflict("wic_sync_table_stamps", null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Inserts one row given as column, value pairs. */
	public static void row(Uri table, Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			Object o = pairs[i + 1];
			String k = (String) pairs[i];
			if (o == null)
				v.putNull(k);
			else if (o instanceof Integer)
				v.put(k, (Integer) o);
			else if (o instanceof Long)
				v.put(k, (Long) o);
			else if (o instanceof Double)
				v.put(k, (Double) o);
			else if (o instanceof byte[])
				v.put(k, (byte[]) o);
			else
				v.put(k, o.toString());
		}
		db().insert(Constants.tableOf(table), v);
	}

	/** UI labels as the dictionary table holds them: code, text pairs. */
	public static void labels(String... pairs) throws Exception {
		if (!db().hasTable(Constants.tableOf(Constants.TABLE_SYS_DICTIONARY)))
			table(Constants.TABLE_SYS_DICTIONARY);
		for (int i = 0; i < pairs.length; i += 2)
			row(Constants.TABLE_SYS_DICTIONARY, "lbl_code", pairs[i], "lbl_desc", pairs[i + 1]);
	}

	/** The user configuration row every module needs (apps_sys_users). */
	public static void user(String userCode, String roleCode) throws Exception {
		table(Constants.TABLE_SYS_USERS, "login_mode INTEGER");
		row(Constants.TABLE_SYS_USERS, "user_code", userCode, "user_name", "User " + userCode, "role_code", roleCode, "sync_startup", 0,
				"login_mode", 0);
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
