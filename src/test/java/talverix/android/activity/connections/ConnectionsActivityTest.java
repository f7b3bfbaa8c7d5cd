package talverix.android.activity.connections;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;
import talverix.android.util.form.PasswordField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The connections screen adds, sets as default and deletes rows of core_connections, behind the password check, and checks the database. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {

	/**
	 * Stays null when a test fails before StandInFixture.start, which is why stop checks it.
	 */
	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	private ConnectionsActivity open() throws Exception {
		ConnectionsActivity a = Robolectric.buildActivity(ConnectionsActivity.class).setup().get();
		// The rows load after setup returns; position and the count checks would meet a null
		// cursor without this wait.
		StandInFixture.await(() -> a.adapter.getCursor() != null);
		return a;
	}

	/**
	 * Searches depth first in child order and returns the first TextView whose whole text equals
	 * the argument. Because EditText is a TextView, find(view, "") returns the first empty field,
	 * and the password tests take that to be the input.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the edit view that follows the field's label. */
	private static void type(AlertDialog d, String label, String value) {
		// A missing label gives null here and a NullPointerException on the next line. A label
		// whose next sibling is not an EditText fails the cast.
		View l = find(d.getWindow().getDecorView(), label);
		ViewGroup parent = (ViewGroup) l.getParent();
		((EditText) parent.getChildAt(parent.indexOfChild(l) + 1)).setText(value);
	}

	/**
	 * Moves the adapter's own cursor to the matching row and leaves it there. A missing id fails
	 * the test with "no row" plus the id.
	 */
	private static int position(ConnectionsActivity a, String id) {
		Cursor c = a.adapter.getCursor();
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			if (id.equals(c.getString(c.getColumnIndexOrThrow("connection_id")))) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	private static boolean contextItem(ConnectionsActivity a, int id, int position) {
		// The target view is null and the id equals the position; the activity sees only what
		// getMenuInfo returns.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		return a.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/**
	 * Reads column 0 of the first row, or returns null when the query finds none, so tests can
	 * assert that a deleted row is gone. The cursor is closed even when reading throws.
	 */
	private static String scalar(String sql, String... args) {
		Cursor c = DatabaseManager.getCoreInstance(org.robolectric.RuntimeEnvironment.getApplication()).rawQueryArgs(sql, args);
		try {
			return c.moveToNext() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Writes the row directly, bypassing the screen. A null password is stored as the encrypted
	 * empty string with connection_req_password 0; any other password sets it to 1. CONFLICT_ABORT
	 * makes a duplicate id throw.
	 */
	private void addConnection(String id, String password) {
		ContentValues cv = new ContentValues();
		cv.put("connection_id", id);
		cv.put("connection_user_name", "other");
		cv.put("connection_user_password", PasswordField.encryptPassword(password != null ? password : ""));
		cv.put("connection_req_password", password != null ? 1 : 0);
		cv.put("connection_server_host", "127.0.0.1");
		// The port points at the fixture's own server, so the row is reachable like the fixture's
		// connection.
		cv.put("connection_server_port", f.server.getPort());
		cv.put("connection_server_protocol", "http");
		cv.put("connection_is_default", 0);
		DatabaseManager.getCoreInstance(f.app).insertWithOnConflict("core_connections", null, cv, android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT);
	}

	/** Add: the menu's editor stores a new row with the password encrypted. */
	@Test
	public void addStoresConnection() throws Exception {
		f = StandInFixture.start();
		ConnectionsActivity a = open();
		// Menu item 3 opens the add editor, which is then taken as the latest dialog.
		shadowOf(a).clickMenuItem(3);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		type(d, "Identification", "second");
		type(d, "User", "ann");
		type(d, "Password", "pw1");
		// With host and port still empty, OK stays disabled.
		assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type(d, "Host", "127.0.0.1");
		// "80x" is not a number, so OK stays disabled with every other field filled.
		type(d, "Port", "80x");
		assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		type(d, "Port", String.valueOf(f.server.getPort()));
		assertTrue(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One row from the fixture plus the new one gives 2.
		StandInFixture.await(() -> a.adapter.getCount() == 2);
		String stored = scalar("SELECT connection_user_password FROM core_connections WHERE connection_id = ?", "second");
		// The stored value must differ from the plain text yet decrypt back to "pw1".
		assertFalse("pw1".equals(stored));
		assertEquals("pw1", PasswordField.decryptPassword(stored));
		assertEquals("ann", scalar("SELECT connection_user_name FROM core_connections WHERE connection_id = ?", "second"));
	}

	/** Edit: a tap on the only connection opens its editor with its values; saving updates the row and keeps the password. */
	@Test
	public void tapEditsConnection() throws Exception {
		f = StandInFixture.start();
		ConnectionsActivity a = open();
		android.widget.ListView list = a.getListView();
		// populateItems has the list build its item views, so the click at position 0 hits a real
		// row.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(find(d.getWindow().getDecorView(), "127.0.0.1"));
		type(d, "Host", "localhost");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until the update reaches the database. The next line shows that saving without
		// retyping kept the password "demo".
		StandInFixture.await(() -> "localhost".equals(scalar("SELECT connection_server_host FROM core_connections WHERE connection_id = ?", "stand-in")));
		assertEquals("demo", PasswordField.decryptPassword(scalar("SELECT connection_user_password FROM core_connections WHERE connection_id = ?", "stand-in")));
		assertEquals(1, a.adapter.getCount());
	}

	/** Set as default asks for the row's password: a wrong one changes nothing, the right one moves the default. */
	@Test
	public void setDefaultBehindPasswordCheck() throws Exception {
		f = StandInFixture.start();
		addConnection("other", "secret");
		ConnectionsActivity a = open();
		// Waits until the adapter's query includes the row inserted before open.
		StandInFixture.await(() -> a.adapter.getCount() == 2);

		// Context item 2 is set as default; it asks for the row's password first.
		assertTrue(contextItem(a, 2, position(a, "other")));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) find(ask.getWindow().getDecorView(), "")).setText("nope");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the check posted to the main looper, so the wrong-password dialog exists
		// before it is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "Wrong password"));
		// After the wrong password, the fixture's row is still the only default.
		assertEquals("stand-in", scalar("SELECT connection_id FROM core_connections WHERE connection_is_default = 1"));

		assertTrue(contextItem(a, 2, position(a, "other")));
		ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) find(ask.getWindow().getDecorView(), "")).setText("secret");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("other", scalar("SELECT connection_id FROM core_connections WHERE connection_is_default = 1"));
	}

	/** Delete, confirmed, removes the row and its stored policy. */
	@Test
	public void deleteRemovesRowAndPolicy() throws Exception {
		f = StandInFixture.start();
		addConnection("other", null);
		ContentValues policy = new ContentValues();
		policy.put("connection_id", "other");
		// The policy row carries only connection_id, enough to see whether delete removes it.
		DatabaseManager.getCoreInstance(f.app).insertWithOnConflict("core_connections_policy", null, policy, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
		ConnectionsActivity a = open();
		StandInFixture.await(() -> a.adapter.getCount() == 2);
		// Context item 4 asks for confirmation before deleting.
		assertTrue(contextItem(a, 4, position(a, "other")));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandInFixture.await(() -> a.adapter.getCount() == 1);
		// scalar returns null here because no row is left.
		assertEquals(null, scalar("SELECT connection_id FROM core_connections WHERE connection_id = ?", "other"));
		assertEquals(null, scalar("SELECT connection_id FROM core_connections_policy WHERE connection_id = ?", "other"));
	}

	/** Check DB runs the integrity check in the background and shows its result. */
	@Test
	public void checkDbShowsIntegrity() throws Exception {
		f = StandInFixture.start();
		ConnectionsActivity a = open();
		// Menu item 5 runs the check. Only a TextView whose whole text equals
		// "isDatabaseIntegrityOk : true" ends the wait.
		shadowOf(a).clickMenuItem(5);
		StandInFixture.await(() -> ShadowAlertDialog.getLatestDialog() != null
				&& find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "isDatabaseIntegrityOk : true") != null);
	}
}
