/*
 * Opens SQLiteTableActivity on the DataFixture database, in normal or core mode through the
 * EXTRA_CORE flag, and drives its table list. Clicking a row or choosing the data menu item opens
 * the table's rows in the renderer. The long-press menu deletes the rows, drops the table together
 * with its sync metadata, starts the table's sync or lists its indexes. The helpers find a table's
 * row by building each adapter view and reading its text views. They then select the row and lay
 * the list out tall enough for the row to have a child view to long-press.
 */
package talverix.android.activity.sqlite;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.activity.soap.SOAPAPPGetSyncTables;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DataFixture;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The local tables screen lists each table with its index and row counts and opens its data;
 * its context menu deletes the rows, drops the table and shows the indexes (of the core
 * database in core mode).
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteTableActivityTest {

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

	private static SQLiteTableActivity open(boolean core) {
		Intent intent = new Intent(DataFixture.app(), SQLiteTableActivity.class).putExtra("EXTRA_CORE", core);
		SQLiteTableActivity activity = Robolectric.buildActivity(SQLiteTableActivity.class, intent).setup().get();
		// Running the main looper for 100 ms lets the work the screen posted during setup finish
		// before the list is read.
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ListView list(SQLiteTableActivity activity) {
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The table list is the first child of the layout at the content root.
		return (ListView) root.getChildAt(0);
	}

	/** The list position (header included) of the row showing the table, with its texts. */
	private static int row(ListView list, String table, String[] texts) {
		// Position 0 is the header, so the scan starts at 1; texts gets the row's child views 1 to
		// texts.length, so texts[0] is the table name, texts[1] the type, texts[2] the index count
		// and texts[3] the row count.
		for (int p = 1; p < list.getAdapter().getCount(); p++) {
			ViewGroup v = (ViewGroup) list.getAdapter().getView(p, null, list);
			if (table.equals(((TextView) v.getChildAt(1)).getText().toString())) {
				for (int i = 0; i < texts.length; i++) {
					texts[i] = ((TextView) v.getChildAt(i + 1)).getText().toString();
				}
				return p;
			}
		}
		throw new AssertionError("no row for " + table);
	}

	/** Long-presses the table's row and picks the context menu entry. */
	private static void contextItem(SQLiteTableActivity activity, String table, String entry) {
		ListView list = list(activity);
		int p = row(list, table, new String[4]);
		// Selecting the position and laying the list out 4000 pixels tall makes the row a laid-out
		// child, whose child index is its position minus the first visible position.
		list.setSelection(p);
		list.layout(0, 0, 480, 4000);
		View child = list.getChildAt(p - list.getFirstVisiblePosition());
		assertTrue(child.showContextMenu());
		// The context menu shows as an alert dialog; its entries are matched by their text.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (entry.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	@Test
	public void listsTablesAndOpensTheData() throws Exception {
		SQLiteTableActivity activity = open(false);
		ListView list = list(activity);
		String[] texts = new String[4];
		int p = row(list, "customer", texts);
		// For customer: type "table", 1 index and 3 rows, the three seeded customers.
		assertEquals("table", texts[1]);
		assertEquals("1", texts[2]);
		assertEquals("3", texts[3]);

		list.performItemClick(null, p, p);
		idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), started.getComponent().getClassName());
		assertEquals("customer", started.getStringExtra("title"));
		assertEquals(3, DataFixture.app().peekResultSet().getRowCount());
	}

	@Test
	public void dataMenuOpensTheSelectedTable() throws Exception {
		SQLiteTableActivity activity = open(false);
		ListView list = list(activity);
		int p = row(list, "customer", new String[4]);
		list.setSelection(p);
		list.layout(0, 0, 480, 4000);

		// Menu.FIRST + 2 is the data item; it acts on the row selected above rather than on a
		// clicked one.
		activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST + 2));
		idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("customer", started.getStringExtra("title"));
	}

	@Test
	public void deleteRowsEmptiesTheTableAndEnds() throws Exception {
		SQLiteTableActivity activity = open(false);
		contextItem(activity, "customer", "Delete rows");

		assertEquals(0, DataFixture.db().getRowCount("customer"));
		// The delete shows a progress dialog, which must be closed again once the rows are gone.
		assertFalse("the progress closes", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dropTableForgetsItsSyncMetadata() throws Exception {
		// This metadata row for customer shows that dropping the table also deletes its rows in
		// wic_sync_table_metadata.
		DataFixture.db().execSql("INSERT INTO wic_sync_table_metadata (tabname, colname, colindex, sqltype, typename, colnull,"
				+ " colsize, colscale, colcase) VALUES ('customer', 'id', 1, 4, 'integer', 0, 10, 0, 0)");
		SQLiteTableActivity activity = open(false);
		contextItem(activity, "customer", "Drop table");

		assertFalse(DataFixture.db().hasTable("customer"));
		assertEquals(0, DataFixture.db().getRowCount("wic_sync_table_metadata", "tabname = 'customer'", null));
	}

	@Test
	public void syncTableOpensTheSyncOfThatTable() throws Exception {
		SQLiteTableActivity activity = open(false);
		contextItem(activity, "customer", "Sync table");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(SOAPAPPGetSyncTables.class.getName(), started.getComponent().getClassName());
		// The sync screen receives the table name as the first entry of the tables array extra.
		assertEquals("customer", started.getStringArrayExtra("tables")[0]);
	}

	@Test
	public void coreModeShowsTheIndexesOfTheCoreDatabase() throws Exception {
		SQLiteTableActivity activity = open(true);
		// In core mode the list shows the core database's tables, so core_connections and its
		// index i_core_connections come from that database and not from the customer data.
		contextItem(activity, "core_connections", "Indexes");

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("core_connections indexes", started.getStringExtra("title"));
		ExtendedResultSet rs = DataFixture.app().peekResultSet();
		assertTrue(rs.next());
		assertEquals("i_core_connections", rs.getString(1));
	}
}
