package talverix.android.apps.modules.wms;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.activity.soap.SOAPSQLViewActivity;
import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.modules.wms.form.WMSFormActivity;
import talverix.android.apps.modules.wms.menu.WMSMenuActivity;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.soap.StandInFixture;
import talverix.stub.soap.StandInSoapServer;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's WMS menu opened from the dashboard; a submenu leads to a form, whose fields filled
 * in and processed insert a row into the form's table on the server. Forms of the other processes update or delete the
 * rows of their where clause, or run their procedure; a scanner's read, the scan app's read, a row
 * of a pick list and a picked date fill fields.
 */
@RunWith(RobolectricTestRunner.class)
public class WmsTest {

	/**
	 * Created in setUp for each test and stopped in tearDown; runScript seeds its database and
	 * serverRows reads it back.
	 */
	private StandInSoapServer server;

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		server = DataFixture.server();
		// The server table the Count form writes to; serverRows reads only codean and qty from it.
		server.runScript("CREATE TABLE wms_counts (codean VARCHAR(20), qty INTEGER)");
		AppsFixture.labels("menu_activity_warehouse", "Warehouse", "action_ok", "OK");
		AppsFixture.user("U1", null);
		// Gives the user menu code WM, which matches the codigo of both menu rows below.
		AppsFixture.db().execSQL("UPDATE apps_sys_users SET wms_menu = 'WM'");
		AppsFixture.table(Constants.TABLE_WMS_MNUDEF, "type", "mnudes", "next", "comand", "orden INTEGER");
		AppsFixture.table(Constants.TABLE_WMS_FORMATH, "cabid INTEGER", "form_confirm INTEGER", "form_auto_exit INTEGER");
		AppsFixture.table(Constants.TABLE_WMS_FORMATL, "cabid INTEGER", "col_group INTEGER", "col_required VARCHAR(1)", "col_hide VARCHAR(1)", "sref_colalias");
		AppsFixture.table(Constants.TABLE_WMS_FORMATG, "cabid INTEGER");
		AppsFixture.module(Constants.ID_APP_WMS);
		// Root row WM is a menu entry (type M) whose next value ST leads to the second row, a form
		// entry (type F) whose comand CNT is the form_code of the header below.
		AppsFixture.row(Constants.TABLE_WMS_MNUDEF, "codigo", "WM", "root", "WM", "type", "M", "mnudes", "Stock", "next", "ST", "orden", 1);
		AppsFixture.row(Constants.TABLE_WMS_MNUDEF, "codigo", "WM", "root", "ST", "type", "F", "mnudes", "Count", "comand", "CNT", "orden", 1);
		// Header cabid 1 targets wms_counts with action I; form_confirm 0 and form_auto_exit 1 fit
		// the first test, where OK inserts at once and the activity is then finishing.
		AppsFixture.row(Constants.TABLE_WMS_FORMATH, "form_code", "CNT", "cabid", 1, "tabname", "wms_counts", "form_action", "I",
				"form_confirm", 0, "form_auto_exit", 1);
		// Two required, visible fields in group 1, sequence 1 then 2; process fills the EditTexts
		// in view order, so codean takes the first value and qty the second.
		AppsFixture.row(Constants.TABLE_WMS_FORMATL, "cabid", 1, "col_seqno", 1, "col_group", 1, "col_name", "codean", "col_desc", "EAN",
				"col_required", "S", "col_hide", "N", "col_type", "C");
		AppsFixture.row(Constants.TABLE_WMS_FORMATL, "cabid", 1, "col_seqno", 2, "col_group", 1, "col_name", "qty", "col_desc", "Units",
				"col_required", "S", "col_hide", "N", "col_type", "I");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		AppsFixture.reset();
	}

	/**
	 * Runs the tasks queued on the main looper so that posted UI work and delivered broadcasts
	 * finish before the assertions.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pre-order walk from root that adds only VISIBLE views of the given type, so fields come out
	 * in layout order; children of a hidden group are still visited and added if they are visible
	 * themselves.
	 */
	private static void collect(View root, Class<?> type, ArrayList<View> out) {
		if (type.isInstance(root) && root.getVisibility() == View.VISIBLE)
			out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				collect(((ViewGroup) root).getChildAt(i), type, out);
	}

	/**
	 * Builds a fresh row view from the adapter and fires the item click with the position also
	 * used as id, so no layout pass is needed.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The form of the menu's "Count" row, opened from the dashboard. */
	private static WMSFormActivity openFormFromMenu() {
		// Idling after setup lets the dashboard finish its startup work before its WMS button is
		// clicked.
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_wms_button).performClick();
		// Under Robolectric the click only records the intent; the menu activity is then built
		// from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		WMSMenuActivity menu = Robolectric.buildActivity(WMSMenuActivity.class, intent).setup().get();
		idle();

		ArrayList<View> lists = new ArrayList<>();
		collect(menu.getWindow().getDecorView(), ListView.class, lists);
		ListView list = (ListView) lists.get(0);
		// Item text ends with the row's description; clicking Stock is expected to add its submenu
		// rows to the same list, so the Count row is searched for by text afterwards.
		assertTrue(String.valueOf(list.getItemAtPosition(0)).endsWith("Stock"));
		click(list, 0);
		// The last matching position wins; it stays -1 if no row ends with Count.
		int form = -1;
		for (int i = 0; i < list.getCount(); i++)
			if (String.valueOf(list.getItemAtPosition(i)).endsWith("Count"))
				form = i;
		click(list, form);
		Intent open = shadowOf(menu).getNextStartedActivity();
		assertEquals(WMSFormActivity.class.getName(), open.getComponent().getClassName());
		// The form receives the menu row's comand value, CNT, as its command code.
		assertEquals("CNT", open.getStringExtra("command_code"));

		WMSFormActivity activity = Robolectric.buildActivity(WMSFormActivity.class, open).setup().get();
		idle();
		return activity;
	}

	@Test
	public void menuLeadsToAFormWhoseProcessInsertsTheRow() throws Exception {
		WMSFormActivity activity = openFormFromMenu();
		// Supplies EAN 8410001 and 3 units; the auto-exit header then makes the form finish.
		process(activity, "8410001", "3");

		// serverRows writes each row as codean, a space, qty and a semicolon.
		assertEquals("8410001 3;", serverRows());
		assertTrue(activity.isFinishing());
	}

	/** Fills the form's fields in order and presses its process button. */
	private static void process(WMSFormActivity activity, String... values) {
		// Passing more values than there are visible fields throws IndexOutOfBoundsException;
		// passing fewer leaves the later fields unchanged.
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		for (int i = 0; i < values.length; i++)
			((EditText) edits.get(i)).setText(values[i]);
		idle();
		ArrayList<View> buttons = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), Button.class, buttons);
		// Clicks every visible button whose text is OK, the action_ok label set in setUp.
		for (View b : buttons)
			if ("OK".equals(((Button) b).getText().toString()))
				b.performClick();
		idle();
	}

	private String serverRows() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Ordering by codean keeps the expected strings stable: seed rows 8410001/3 and 8410002/5
		// give "8410001 3;8410002 5;".
		try (Connection db = server.getConnection(); ResultSet rs = db.createStatement().executeQuery("SELECT codean, qty FROM wms_counts ORDER BY codean")) {
			while (rs.next())
				sb.append(rs.getString(1)).append(' ').append(rs.getInt(2)).append(';');
		}
		return sb.toString();
	}

	/** The menu's form, its header given the process, where and procedure, over two rows on the server. */
	private WMSFormActivity openForm(String action, String where, String exec) throws Exception {
		// Two seed rows let a test show that one row changes or disappears while the other stays.
		server.runScript("INSERT INTO wms_counts VALUES ('8410001', 3), ('8410002', 5)");
		// Bound parameters let a null where or exec clear those columns; the UPDATE has no WHERE,
		// which is fine because setUp inserts only one header row.
		AppsFixture.db().getDatabase().execSQL("UPDATE apps_wms_formath SET form_action = ?, sql_action_where = ?, sql_action_exec = ?",
				new Object[] { action, where, exec });
		return openFormFromMenu();
	}

	@Test
	public void updateFormChangesTheRowsOfItsWhereOnTheServer() throws Exception {
		// The where clause's ? is bound from the fields, so qty becomes 7 only on the row whose
		// codean is 8410001.
		process(openForm("U", "codean = ?", null), "8410001", "7");
		assertEquals("8410001 7;8410002 5;", serverRows());
	}

	@Test
	public void deleteFormRemovesTheRowsOfItsWhereOnTheServer() throws Exception {
		// Deleting where codean is 8410001 leaves only the 8410002 row.
		process(openForm("D", "codean = ?", null), "8410001", "3");
		assertEquals("8410002 5;", serverRows());
	}

	@Test
	public void procedureFormRunsItsStatementWithTheFieldsOnTheServer() throws Exception {
		// The statement names fields as @qty and @codean; with 8410002 and 2, that row's qty goes
		// from 5 to 7 and the other row keeps 3.
		process(openForm("P", null, "UPDATE wms_counts SET qty = qty + @qty WHERE codean = '@codean'"), "8410002", "2");
		assertEquals("8410001 3;8410002 7;", serverRows());
	}

	@Test
	public void scannerReadFillsTheFocusedBarcodeField() throws Exception {
		// col_type B marks the EAN field as a barcode field for the scanner broadcast below.
		AppsFixture.db().execSQL("UPDATE apps_wms_formatl SET col_type = 'B' WHERE col_name = 'codean'");
		WMSFormActivity activity = openFormFromMenu();
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		// The read goes to the focused field, so focus is set before the broadcast.
		edits.get(0).requestFocus();
		// The trailing newline of the read must not appear in the field, as the assertion checks.
		activity.sendBroadcast(new Intent("talverix.android.hardware.barcode.DATA_READ").putExtra("EXTRA_DATA_READ", "8410001\n"));
		idle();
		assertEquals("8410001", ((EditText) edits.get(0)).getText().toString());
	}

	/**
	 * Counts the receivers registered for the scanner action whose class name is the form's
	 * ScanReceiver.
	 */
	private static int formScanReceivers() {
		int count = 0;
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("talverix.android.hardware.barcode.DATA_READ")))
			if (r.getClass().getName().equals("talverix.android.apps.modules.wms.form.ScanReceiver"))
				count++;
		return count;
	}

	/** A closed form no longer takes the scanner's reads. */
	@Test
	public void closedFormStopsTakingTheScannersReads() throws Exception {
		AppsFixture.db().execSQL("UPDATE apps_wms_formatl SET col_type = 'B' WHERE col_name = 'codean'");
		Intent open = openFormFromMenu().getIntent();
		// Taken as a baseline because the form opened from the menu is still alive, so only the
		// second form's receiver shows up in the change.
		int before = formScanReceivers();
		ActivityController<WMSFormActivity> form = Robolectric.buildActivity(WMSFormActivity.class, open).setup();
		idle();
		assertEquals(before + 1, formScanReceivers());
		// The full pause, stop and destroy must unregister that form's receiver and bring the
		// count back to the baseline.
		form.pause().stop().destroy();
		assertEquals(before, formScanReceivers());
	}

	/** Back pressed while the form still loads leaves the screen. */
	@Test
	public void backBeforeTheFormHasLoadedLeavesTheScreen() throws Exception {
		Intent open = openFormFromMenu().getIntent();
		// Background tasks are collected into a list and never run, so the form stays in its
		// loading state.
		ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
		WMSFormActivity form = Robolectric.buildActivity(WMSFormActivity.class, open).setup().get();
		// The latest dialog is cancelled before the back key is dispatched to the activity.
		ShadowDialog.getLatestDialog().cancel();
		// Sends down then up, as a real key press does.
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(form.isFinishing());
	}

	/** The button beside a form's field: the pick list or, without one, the scanner. */
	private static View fieldButton(WMSFormActivity activity) {
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		// Relies on the field's button being the second child of the EditText's parent.
		return ((ViewGroup) edits.get(0).getParent()).getChildAt(1);
	}

	private static String field(WMSFormActivity activity) {
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		return ((EditText) edits.get(0)).getText().toString();
	}

	@Test
	public void scanAppsReadFillsTheBarcodeField() throws Exception {
		// The added column defaults to 0 for the existing user row; with it, the field's button is
		// expected to start the scan action in EAN_13 mode.
		AppsFixture.db().execSQL("ALTER TABLE apps_sys_users ADD COLUMN barcode_mode SMALLINT DEFAULT 0");
		AppsFixture.db().execSQL("UPDATE apps_wms_formatl SET col_type = 'B' WHERE col_name = 'codean'");
		WMSFormActivity activity = openFormFromMenu();
		fieldButton(activity).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		assertEquals("EAN_13", scan.intent.getStringExtra("SCAN_MODE"));
		// Returns SCAN_RESULT as an OK result for the same recorded request intent.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8410001"));
		idle();
		assertEquals("8410001", field(activity));
	}

	/** The field's pick list runs its query on the server; the row picked there fills the field. */
	@Test
	public void pickListOfTheServersTableFillsTheField() throws Exception {
		server.runScript("CREATE TABLE wms_items (ean VARCHAR(20)); INSERT INTO wms_items VALUES ('8410009')");
		// sref_tabname and sref_colname give the field a pick list whose query is SELECT ean FROM
		// wms_items, as pickFirstRow checks.
		AppsFixture.db().execSQL("UPDATE apps_wms_formatl SET sref_tabname = 'wms_items', sref_colname = 'ean' WHERE col_name = 'codean'");
		WMSFormActivity activity = openFormFromMenu();
		pickFirstRow(activity, "SELECT ean FROM wms_items");
		assertEquals("8410009", field(activity));
	}

	/** Presses the field's button and picks the first row of the list its query shows. */
	private static void pickFirstRow(WMSFormActivity activity, String sql) throws Exception {
		// Chains three activities by hand. The SQL view queries the server outside the looper, so
		// await polls until it has started the renderer. The renderer's item click sets its
		// result. Results then flow back from renderer to view to form, each through receiveResult
		// with its recorded intent.
		fieldButton(activity).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SOAPSQLViewActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(sql, pick.getStringExtra("sql"));

		SOAPSQLViewActivity view = Robolectric.buildActivity(SOAPSQLViewActivity.class, pick).setup().get();
		StandInFixture.await(() -> RenderResultSetActivityOfResultSet.class.getName()
				.equals(shadowOf(view).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		Intent rows = shadowOf(view).getNextStartedActivityForResult().intent;
		Activity renderer = Robolectric.buildActivity(RenderResultSetActivityOfResultSet.class, rows).setup().get();
		idle();
		ArrayList<View> lists = new ArrayList<>();
		collect(renderer.getWindow().getDecorView(), ListView.class, lists);
		((ListView) lists.get(0)).performItemClick(null, 0, 0);

		// Passed back innermost first, since the view's result is taken only after it has received
		// the renderer's result.
		shadowOf(view).receiveResult(rows, shadowOf(renderer).getResultCode(), shadowOf(renderer).getResultIntent());
		shadowOf(activity).receiveResult(pick, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
		idle();
	}

	/** A pick list whose column is given an alias still fills the field with the picked row's value. */
	@Test
	public void pickListWithAnAliasFillsTheField() throws Exception {
		server.runScript("CREATE TABLE wms_items (ean VARCHAR(20)); INSERT INTO wms_items VALUES ('8410009')");
		// With alias item the query becomes SELECT ean AS item, and the picked value must still
		// reach the field.
		AppsFixture.db().execSQL("UPDATE apps_wms_formatl SET sref_tabname = 'wms_items', sref_colname = 'ean', sref_colalias = 'item' WHERE col_name = 'codean'");
		WMSFormActivity activity = openFormFromMenu();
		pickFirstRow(activity, "SELECT ean AS item FROM wms_items");
		assertEquals("8410009", field(activity));
	}

	/** A typed value with a quote stays one literal of the field's after-change SQL, which fills the form from its row. */
	@Test
	public void afterChangeSqlFindsTheRowOfAValueWithAQuote() throws Exception {
		// The doubled quote in the SQL literal stores O'Brien with qty 9.
		server.runScript("INSERT INTO wms_counts VALUES ('O''Brien', 9)");
		AppsFixture.db().getDatabase().execSQL("UPDATE apps_wms_formatl SET col_after_sql = ? WHERE col_name = 'codean'",
				new Object[] { "SELECT qty FROM wms_counts WHERE codean = '@codean'" });
		WMSFormActivity activity = openFormFromMenu();
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		// Moving focus from the first field to the second fires the first field's after-change
		// SQL; the quote must stay inside the '@codean' literal for the query to match the row and
		// fill qty with 9.
		edits.get(0).requestFocus();
		((EditText) edits.get(0)).setText("O'Brien");
		edits.get(1).requestFocus();
		idle();
		assertEquals("9", ((EditText) edits.get(1)).getText().toString());
	}

	/** A picked date is a change of its field: the field's after-change SQL fills the form. */
	@Test
	public void pickedDateRunsTheFieldsAfterChangeSql() throws Exception {
		// Adds a third field of type D that is not required; its after-change SQL returns the
		// constant 4 as qty, so the qty field shows 4 after a pick.
		AppsFixture.row(Constants.TABLE_WMS_FORMATL, "cabid", 1, "col_seqno", 3, "col_group", 1, "col_name", "day", "col_desc", "Day",
				"col_required", "N", "col_hide", "N", "col_type", "D", "col_after_sql", "SELECT 4 AS qty");
		WMSFormActivity activity = openForm("I", null, null);
		ArrayList<View> edits = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), EditText.class, edits);
		// Clicking the date field opens a DatePickerDialog, as the cast below requires.
		edits.get(2).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The value picked does not matter; pressing the positive button is what counts as a
		// change of the field.
		picker.updateDate(2026, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("4", ((EditText) edits.get(1)).getText().toString());
	}
}
