/*
 * Robolectric tests that drive the dashboard's options menu and options button and check where
 * each one leads. setUp builds a fixture database with one user whose menu_code is MAIN, the menus
 * table, and the expense tables with one FOOD type. It then starts the dashboard and drains the
 * main looper so startup work is done before any click. Each test reads the intents the shadow
 * records instead of launching them, builds the started activity itself from that intent, and
 * idles again so deferred work finishes. tearDown resets the fixture so no database state carries
 * from one test to the next.
 */
package talverix.android.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.apps.activity.info.TabInfoActivity;
import talverix.android.apps.activity.menu.OptionsMenuActivity;
import talverix.android.apps.activity.setup.TabSetupActivity;
import talverix.android.apps.config.USRConfig;
import talverix.android.apps.sql.SQLEditForm;
import talverix.android.apps.sql.SQLEditFragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's options menu syncs one module's tables, opens the local setup tabs (an edit
 * of the user row is stored and reloads the user configuration), the info tabs list the log, and
 * the user's option menu from
 * apps_sys_menus runs a local query.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

	/**
	 * Dashboard built fresh in setUp for every test; tests click its menu and read the intents its
	 * shadow recorded.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// Resetting first clears whatever an earlier test or class left in the fixture, so the
		// rows below start from an empty state.
		AppsFixture.reset();
		// Pairs of key then text; the sync test later finds its dialog button by the text Expenses
		// given here.
		AppsFixture.labels("menu_activity_expense", "Expenses", "menu_activity_options", "My options");
		AppsFixture.user("U1", null);
		// The user-menu tests insert rows with code MAIN, so the user's menu_code has to match for
		// those rows to be listed.
		AppsFixture.db().execSQL("UPDATE apps_sys_users SET menu_code = 'MAIN'");
		// seqno INTEGER is passed as an extra column so the submenu test can set seqno on its
		// rows.
		AppsFixture.table(Constants.TABLE_SYS_MENUS, "seqno INTEGER");
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		// setup() drives the activity through create, start and resume; idle() then runs what it
		// posted, so menus and buttons are ready.
		main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	/**
	 * Runs the tasks already queued on the main looper, so work an activity posted during setup or
	 * a click takes effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search from root for the first view of the given type, returning null when
	 * nothing matches. With a non-null text, a view matches only if it is a Button whose text
	 * equals it. For example, find(dialogView, Button.class, "Expenses") descends every ViewGroup
	 * until it reaches the button labelled Expenses.
	 */
	private static <T extends View> T find(View root, Class<T> type, String text) {
		if (type.isInstance(root) && (text == null || (root instanceof Button && text.equals(((Button) root).getText().toString()))))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = find(((ViewGroup) root).getChildAt(i), type, text);
				if (v != null)
					return v;
			}
		return null;
	}

	@Test
	public void syncMenuSyncsTheTablesOfOneModule() {
		// Menu item id 5 shows a dialog of module buttons; clicking Expenses starts the sync for
		// that module's tables.
		shadowOf(main).clickMenuItem(5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(shadowOf(dialog).getView(), Button.class, "Expenses").performClick();

		ShadowActivity.IntentForResult sync = shadowOf(main).getNextStartedActivityForResult();
		// The sync activity is compared by class-name string, and the request code marks the
		// result the dashboard will get as a sync result.
		assertEquals("talverix.android.activity.soap.SOAPAPPGetSyncTables", sync.intent.getComponent().getClassName());
		assertEquals(MainActivityBase.RESULT_DONE_SYNC, sync.requestCode);
		// assertArrayEquals checks order as well as contents, so the expense table must come
		// before the expense types table.
		assertArrayEquals(new String[] { "apps_exp_expense", "apps_exp_expense_types" }, sync.intent.getStringArrayExtra("tables"));
	}

	@Test
	public void setupTabStoresTheEditedUserRow() throws Exception {
		// Menu item id 2 starts the local setup tabs for a result.
		shadowOf(main).clickMenuItem(2);
		ShadowActivity.IntentForResult setup = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(TabSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
		// The activity is built from the recorded intent, so it gets the same extras the dashboard
		// sent.
		TabSetupActivity activity = Robolectric.buildActivity(TabSetupActivity.class, setup.intent).setup().get();
		idle();

		// The user row's edit form is in the fragment tagged USER, and the widget of its
		// printer_code field is an EditText.
		SQLEditForm form = ((SQLEditFragment) activity.getFragmentManager().findFragmentByTag("USER")).getSQLEditForm();
		((EditText) form.get("printer_code").getEditWidget()).setText("LPR1");
		// The first ImageView in the form stores the row; idling lets the store finish before the
		// row is read back.
		find(form, ImageView.class, null).performClick();
		idle();

		// Both the table and USRConfig are checked, because storing must also reload the cached
		// user configuration or getString would still return the old value.
		Cursor c = AppsFixture.db().rawQuery("SELECT printer_code FROM apps_sys_users", null);
		c.moveToFirst();
		assertEquals("LPR1", c.getString(0));
		c.close();
		assertEquals("LPR1", USRConfig.getString("printer_code"));
	}

	@Test
	public void infoTabsListTheStartLog() throws Exception {
		// Menu item id 3 opens the info tabs with a plain start, not for a result.
		shadowOf(main).clickMenuItem(3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TabInfoActivity info = Robolectric.buildActivity(TabInfoActivity.class, intent).setup().get();
		idle();
		// The fragment tagged LOGS is a ListFragment whose items are the log cursor moved to each
		// position.
		ListView logs = ((ListFragment) info.getFragmentManager().findFragmentByTag("LOGS")).getListView();
		boolean found = false;
		// Each item is the cursor at that row, so log_message is read from it; String.valueOf
		// turns a null message into "null" instead of throwing.
		for (int i = 0; i < logs.getCount(); i++)
			found |= String.valueOf(((Cursor) logs.getItemAtPosition(i)).getString(((Cursor) logs.getItemAtPosition(i))
					.getColumnIndexOrThrow("log_message"))).contains("Reading config");
		assertTrue("start's warning listed", found);

		// filtering as the platform's filter does it: the query on its worker thread leaves the list's rows
		// alone, the UI thread swaps in those found
		CursorAdapter adapter = (CursorAdapter) logs.getAdapter();
		Cursor all = adapter.getCursor();
		// A one-element array carries the worker's cursor out of the lambda, and join() makes that
		// write visible here before rows[0] is read.
		Cursor[] rows = new Cursor[1];
		Thread filter = new Thread(() -> rows[0] = adapter.runQueryOnBackgroundThread("reading config"));
		filter.start();
		filter.join();
		// An identity check: the query on the worker thread must neither replace nor close the
		// cursor the list shows.
		assertTrue(adapter.getCursor() == all && !all.isClosed());
		// changeCursor swaps in the filtered rows and closes the old cursor, which the next
		// assertion checks.
		adapter.changeCursor(rows[0]);
		assertTrue(logs.getCount() > 0 && all.isClosed());
	}

	@Test
	public void scriptsTabSyncsTheScripts() {
		shadowOf(main).clickMenuItem(3);
		TabInfoActivity info = Robolectric.buildActivity(TabInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Tab index 2 is the scripts tab; idling after selecting it lets its fragment take part
		// before menu item id 1 is clicked on the info activity.
		info.getActionBar().selectTab(info.getActionBar().getTabAt(2));
		idle();
		shadowOf(info).clickMenuItem(1);
		ShadowActivity.IntentForResult sync = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("talverix.android.activity.soap.SOAPAPPGetSyncTables", sync.intent.getComponent().getClassName());
		assertArrayEquals(new String[] { "apps_sys_scripts" }, sync.intent.getStringArrayExtra("tables"));
	}

	@Test
	public void userOptionMenuRunsItsQuery() {
		// One row in the user's MAIN menu, of type S, whose args hold the SQL the entry runs; next
		// is null.
		AppsFixture.row(Constants.TABLE_SYS_MENUS, "code", "MAIN", "root", "MAIN", "type", "S", "name", "Open tickets",
				"next", null, "args", "SELECT * FROM apps_exp_expense");
		Button options = (Button) main.findViewById(R.id.main_opts_button);
		options.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionsMenuActivity.class.getName(), intent.getComponent().getClassName());
		OptionsMenuActivity menu = Robolectric.buildActivity(OptionsMenuActivity.class, intent).setup().get();
		idle();

		// The first ListView anywhere in the window holds the menu entries, and one row means only
		// the MAIN entry is listed.
		ListView list = find(menu.getWindow().getDecorView(), ListView.class, null);
		assertNotNull(list);
		assertEquals(1, list.getCount());
		// A real row view from the adapter is passed so the listener gets a view as it would on a
		// tap; the started intent carries args as the sql extra.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent query = shadowOf(menu).getNextStartedActivity();
		assertEquals("talverix.android.activity.sqlite.SQLiteQueryActivity", query.getComponent().getClassName());
		assertEquals("SELECT * FROM apps_exp_expense", query.getStringExtra("sql"));
	}

	@Test
	public void backFromPublicSubmenuShowsTheUsersOwnEntries() {
		// Three rows: one in the user's own MAIN menu, a type M entry under code public whose next
		// is TOOLS, and one public entry rooted at TOOLS.
		AppsFixture.row(Constants.TABLE_SYS_MENUS, "code", "MAIN", "root", "MAIN", "type", "S", "name", "Open tickets",
				"next", null, "args", "SELECT * FROM apps_exp_expense", "seqno", 1);
		AppsFixture.row(Constants.TABLE_SYS_MENUS, "code", "public", "root", "public", "type", "M", "name", "Tools",
				"next", "TOOLS", "args", null, "seqno", 1);
		AppsFixture.row(Constants.TABLE_SYS_MENUS, "code", "public", "root", "TOOLS", "type", "S", "name", "Expenses",
				"next", null, "args", "SELECT * FROM apps_exp_expense", "seqno", 1);
		main.findViewById(R.id.main_opts_button).performClick();
		OptionsMenuActivity menu = Robolectric.buildActivity(OptionsMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();

		ListView list = find(menu.getWindow().getDecorView(), ListView.class, null);
		// The top level lists the user's entry and the public Tools entry, so two rows.
		assertEquals(2, list.getCount());
		// A null view is passed and only position and id matter; position 1 is Tools, and the list
		// still holds two rows inside that submenu.
		list.performItemClick(null, 1, 1);
		assertEquals(2, list.getCount());
		// Position 0 in the submenu leads back; the top level must again show the user's entry
		// plus Tools, whose item text reads >Tools.
		list.performItemClick(null, 0, 0);
		assertEquals(2, list.getCount());
		assertEquals(">Tools", list.getItemAtPosition(1).toString());
	}
}
