/*
 * Starts the dashboard activity on fixture-seeded local tables and checks which startup dialog
 * appears and which sync request its buttons launch. start builds and idles the main activity, and
 * click presses a button of the latest alert dialog and returns the activity started for result.
 * assertSync checks that this request names the sync activity, uses the RESULT_DONE_SYNC request
 * code and carries the expected table list, where "*" stands for all tables. The last test instead
 * runs the schema upgrader directly on the local database.
 */
package talverix.android.apps.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.MainActivityBase;
import talverix.android.apps.R;
import talverix.android.apps.upgrade.SchemaUpgrader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The startup check's statuses as the apps start shows them: sync required (empty device, empty
 * users table), sync error (a synced table that lacks a registered column) and pending tables (a
 * table whose last sync failed). A sync choice starts the core sync activity with request 4, and
 * its return checks the synced tables again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupStatusTest {

	/**
	 * Class name of the core sync activity, compared as a string with the started intent's
	 * component.
	 */
	static final String SYNC = "talverix.android.activity.soap.SOAPAPPGetSyncTables";

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("action_ok", "OK", "action_sync_auto", "Auto", "action_sync_ignore", "Ignore");
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	/**
	 * Idling after setup lets the startup check run and show its dialog before the test looks for
	 * it.
	 */
	private Activity start() {
		Activity activity = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Fails unless a dialog is showing and its button starts an activity for result.
	 */
	private ShadowActivity.IntentForResult click(Activity activity, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a startup dialog", dialog);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult sync = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull(sync);
		return sync;
	}

	private void assertSync(ShadowActivity.IntentForResult sync, String... tables) {
		assertEquals(SYNC, sync.intent.getComponent().getClassName());
		assertEquals(MainActivityBase.RESULT_DONE_SYNC, sync.requestCode);
		// assertArrayEquals compares position by position, so the tables must come in the same
		// order.
		assertArrayEquals(tables, sync.intent.getStringArrayExtra("tables"));
	}

	@Test
	public void emptyDeviceAsksForAFullSyncAndStartsOnceSynced() throws Exception {
		Activity activity = start();
		assertEquals("Start synchronization ?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowActivity.IntentForResult sync = click(activity, DialogInterface.BUTTON_POSITIVE);
		// An empty device asks for every table.
		assertSync(sync, "*");

		// the sync delivers the tables and the labels, then returns
		AppsFixture.labels("menu_activity_expense", "Expenses");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		// An OK result with no data triggers the recheck; the users, expense tables and label are
		// now present, so the dashboard's first button reads Expenses.
		shadowOf(activity).receiveResult(sync.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup dashboard = (ViewGroup) activity.findViewById(R.id.dashboard);
		assertNotNull("dashboard after the sync", dashboard);
		assertEquals("Expenses", ((Button) dashboard.getChildAt(0)).getText().toString());
	}

	@Test
	public void emptyUsersTableAsksForThatTable() throws Exception {
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		// The users table is created but left empty while the expense tables are filled, so only
		// apps_sys_users is requested.
		AppsFixture.table(Constants.TABLE_SYS_USERS);
		Activity activity = start();
		assertSync(click(activity, DialogInterface.BUTTON_POSITIVE), "apps_sys_users");
	}

	@Test
	public void missingColumnIsASyncErrorNamingIt() throws Exception {
		AppsFixture.user("U1", null);
		// Created by hand with just two columns, so it lacks a column registered for it; stamping
		// it with null marks it as synced, which makes this a sync error rather than a pending
		// table.
		AppsFixture.db().execSQL("CREATE TABLE apps_exp_expense (user_code VARCHAR(20), expense_number INTEGER)");
		AppsFixture.stamp("apps_exp_expense", null);
		Activity activity = start();
		String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Only the message prefix and the table name are checked, not the column name.
		assertTrue(message, message.startsWith("Missing column '") && message.contains("apps_exp_expense"));
		assertSync(click(activity, DialogInterface.BUTTON_POSITIVE), "*");
	}

	private Activity startWithFailedTable() throws Exception {
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		// Stamping with an error text marks the types table's last sync as failed, making it the
		// one pending table.
		AppsFixture.stamp("apps_exp_expense_types", "timeout");
		return start();
	}

	@Test
	public void failedTableIsOfferedForSync() throws Exception {
		Activity activity = startWithFailedTable();
		assertSync(click(activity, DialogInterface.BUTTON_POSITIVE), "apps_exp_expense_types");
	}

	@Test
	public void ignoringFailedTablesGoesOnToTheDashboard() throws Exception {
		Activity activity = startWithFailedTable();
		// The negative button starts no sync, and the dashboard is built.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.dashboard));
	}

	@Test
	public void droppingCantid2KeepsAColumnNamedAlike() throws Exception {
		// cantid_20 begins with cantid_2, so dropping cantid_2 has to match the exact name; the
		// row's cantid_20 value of 20 must still be there after the upgrade.
		AppsFixture.db().execSQL("CREATE TABLE apps_pos_items_pack (item_code VARCHAR(20), cantid_2 INTEGER, cantid_20 INTEGER)");
		AppsFixture.row(Constants.TABLE_ITEMS_PACK, "item_code", "A1", "cantid_2", 2, "cantid_20", 20);
		SchemaUpgrader.upgradeSchema(AppsFixture.app());
		Cursor c = AppsFixture.db().rawQuery("SELECT cantid_20 FROM apps_pos_items_pack WHERE item_code = 'A1'");
		try {
			assertTrue(c.moveToNext());
			assertEquals(20, c.getInt(0));
		} finally {
			c.close();
		}
	}
}
