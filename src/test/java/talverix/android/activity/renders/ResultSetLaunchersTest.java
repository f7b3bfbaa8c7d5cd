/*
 * Robolectric tests of two launchers. Typing a SELECT into the SQL editor of the system-tables
 * screen opens RenderResultSetActivityOfSQLITE on the core database; an intent naming a server
 * object with its variables opens RenderResultSetActivityOfSQLOBJ. Both tests then read the rows
 * the screen set on the application.
 */
package talverix.android.activity.renders;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.soap.SOAPSQLFormActivity;
import talverix.android.activity.sqlite.SQLiteTableActivity;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.stub.soap.StandInSoapServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launchers: a SELECT typed in the SQL editor of the system tables opens the viewer on the
 * core database (…OfSQLITE), and a server object runs with its variables (…OfSQLOBJ).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultSetLaunchersTest {

	/**
	 * Only the server-object test starts it, so tearDown stops it only when it is set.
	 */
	private StandInSoapServer server;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		DataFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static EditText editor(View view) {
		// Depth-first; the first EditText found is taken as the SQL text field.
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editor(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void systemTablesSqlEditorQueriesTheCoreDatabase() throws Exception {
		DataFixture.connect(8089);
		DataFixture.grantSqlite();
		SQLiteTableActivity tables = Robolectric.buildActivity(SQLiteTableActivity.class,
				new Intent(DataFixture.app(), SQLiteTableActivity.class).putExtra("EXTRA_CORE", true)).setup().get();
		idle();
		shadowOf(tables).clickMenuItem(Menu.FIRST + 1); // SQL Editor
		// The form's intent is recorded on the application's shadow, not on the table screen's.
		Intent form = shadowOf(DataFixture.app()).getNextStartedActivity();
		assertEquals(SOAPSQLFormActivity.class.getName(), form.getComponent().getClassName());

		SOAPSQLFormActivity sql = Robolectric.buildActivity(SOAPSQLFormActivity.class, form).setup().get();
		idle();
		editor(sql.getWindow().getDecorView()).setText("SELECT connection_user_name, connection_server_port FROM core_connections");
		shadowOf(sql).clickMenuItem(2); // Execute
		Intent run = shadowOf(sql).getNextStartedActivity();
		// The run intent names the viewer by action, not by component.
		assertEquals("talverix.android.activity.renders.RenderResultSetActivityOfSQLITE", run.getAction());

		Activity grid = Robolectric.buildActivity(RenderResultSetActivityOfSQLITE.class, run).setup().get();
		idle();
		assertFalse(grid.isFinishing());
		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		// The core connections table has the single connection made in this test, with the user
		// name and the port 8089 given to connect().
		assertEquals(1, rs.getRowCount());
		assertTrue(rs.absolute(1));
		assertEquals("demo", rs.getString(1));
		assertEquals(8089, rs.getInt(2));
	}

	@Test
	public void serverObjectRunsWithItsVariables() throws Exception {
		server = DataFixture.server();
		Intent intent = new Intent("talverix.android.activity.renders.RenderResultSetActivityOfSQLOBJ")
				.putExtra("dbms", "demo").putExtra("code", "customers").putExtra("vars", "_VAR_min_balance=50");
		RenderResultSetActivityOfSQLOBJ activity = Robolectric.buildActivity(RenderResultSetActivityOfSQLOBJ.class, intent).setup().get();
		DataFixture.finish(activity);

		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		assertNotNull(rs);
		// Two customers pass the minimum-balance variable, listed in the order the first-row check
		// expects.
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.absolute(1));
		assertEquals("Ana Lopez", rs.getString("name"));
		assertNotNull("the grid is shown", activity.listView);
	}
}
