/*
 * Runs SQLiteQueryActivity on the local database seeded by DataFixture and checks the result set
 * it leaves in the application for the renderer. The intent carries either a raw sql extra, or a
 * table name with condition, order and edit flags. Each test starts from a reset fixture holding
 * the customer rows. A delete flag without the fixture's sqlite grant makes the activity throw
 * SecurityException.
 */
package talverix.android.activity.sqlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DataFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SQL run on the device (the SQL menu item's screen) opens the result-set viewer on the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteQueryActivityTest {

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		DataFixture.customers();
	}

	@After
	public void tearDown() throws Exception {
		DataFixture.reset();
	}

	private SQLiteQueryActivity run(Intent intent) throws Exception {
		// The intent names the activity by class name within the fixture's application, because
		// the tests pass in bare intents that only carry extras.
		intent.setClassName(DataFixture.app(), "talverix.android.activity.sqlite.SQLiteQueryActivity");
		SQLiteQueryActivity activity = Robolectric.buildActivity(SQLiteQueryActivity.class, intent).setup().get();
		DataFixture.finish(activity);
		return activity;
	}

	@Test
	public void runsSqlAndShowsTheRows() throws Exception {
		Activity activity = run(new Intent().putExtra("sql", "SELECT name FROM customer WHERE city = 'Madrid' ORDER BY id"));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), started.getComponent().getClassName());
		// The title is the first 40 characters of the SQL, cut inside the quoted city, followed by
		// " ...".
		assertEquals("SELECT name FROM customer WHERE city = ' ...", started.getStringExtra("title"));
		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.next());
		assertEquals("Ana Lopez", rs.getString(1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void filtersTheRowsOfASortedQuery() throws Exception {
		run(new Intent().putExtra("sql", "SELECT name, city FROM customer ORDER BY id"));

		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		// Column 2 is city; filtering it on Madrid leaves two rows, and the id order keeps Ana
		// Lopez first.
		rs.setColumnFilter(2, "Madrid", true);
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.next());
		assertEquals("Ana Lopez", rs.getString(1));
	}

	@Test
	public void tableQueryKeepsEachEditFlag() throws Exception {
		DataFixture.grantSqlite();
		// Only update is set, so the result set allows updates but neither deletes nor inserts; id
		// DESC puts customer 3 first of the two Madrid rows.
		run(new Intent().putExtra("tabname", "customer").putExtra("cond", "city = 'Madrid'").putExtra("order_by", "id DESC")
				.putExtra("update", true));

		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		assertEquals(2, rs.getRowCount());
		assertTrue(rs.next());
		assertEquals(3, rs.getInt(rs.findColumn("id")));
		assertTrue(rs.isUpdateAllowed());
		assertFalse(rs.isDeleteAllowed());
		assertFalse(rs.isInsertAllowed());
	}

	/**
	 * Without grantSqlite first, asking for a deletable table fails while the activity is being
	 * built.
	 */
	@Test(expected = SecurityException.class)
	public void editingATableNeedsTheSqliteRole() throws Exception {
		run(new Intent().putExtra("tabname", "customer").putExtra("delete", true));
	}
}
