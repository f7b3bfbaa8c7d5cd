/*
 * Robolectric tests of the movements module against a fixture database. It holds one open
 * movement, number 7 of terminal T1 with type 0 and document TR dated now, plus warehouse W1 and
 * EAN 8410001. Tests reach the movement through the dashboard button, the list fragment and the
 * movement fragment, or through the widget service and provider. They act on menus, action modes,
 * row buttons and dialogs, then check header and line rows by raw SQL. Action-mode items are
 * picked by calling the fragments' callbacks directly, and the main looper is idled after each
 * step so posted work has run.
 */
package talverix.android.apps.modules.movements;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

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
import talverix.android.apps.R;
import talverix.android.apps.modules.movements.widget.MovWidgetProvider;
import talverix.android.apps.modules.movements.widget.MovWidgetService;
import talverix.android.apps.sql.SQLEditForm;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The movements button shows the open movements as a badge and opens the list; a movement is
 * opened from it, an item scanned into it and the movement closed and printed; the close validation
 * script can refuse the close, and then nothing is printed. A line's count is stepped with its
 * buttons or typed in its form, and a line deleted. A new movement is created from the list, one is edited and one
 * deleted with its lines; the widget lists today's movement, or says that the movements' table is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementsTest {

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("menu_activity_move", "Movements");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_SYS_SCRIPTS);
		AppsFixture.table(Constants.TABLE_POS_STORE);
		AppsFixture.table(Constants.TABLE_POS_WAREHOUSE);
		// The movement-type, header and line tables get an extra integer column for the type keys
		// that the rows below fill in.
		AppsFixture.table(Constants.TABLE_MOVED, "type INTEGER");
		AppsFixture.table(Constants.TABLE_MOVEH, "moveh_type INTEGER");
		AppsFixture.table(Constants.TABLE_MOVEL, "moveh_type INTEGER");
		AppsFixture.table(Constants.TABLE_POS_EANS);
		AppsFixture.table(Constants.TABLE_POS_ITEMS);
		AppsFixture.table(Constants.TABLE_POS_ITEMS_IMAGES);
		AppsFixture.row(Constants.TABLE_POS_WAREHOUSE, "whs_code", "W1", "whs_name", "Main store");
		AppsFixture.row(Constants.TABLE_MOVED, "codigo", "TR", "nommov", "Transfer", "type", 0);
		// State 2 is the open state, which the widget tests label "Open". Every test acts on this
		// header, number 7, and its date of now makes it today's movement for the widget.
		AppsFixture.row(Constants.TABLE_MOVEH, "terminal_id", "T1", "moveh_type", 0, "moveh_number", 7, "moveh_tipdoc", "TR",
				"moveh_origin", "W1", "moveh_date", System.currentTimeMillis(), "moveh_state", 2);
		AppsFixture.row(Constants.TABLE_POS_EANS, "codean", "8410001", "item_code", "IT1");
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The movements list as the dashboard's button opens it. */
	private MovesActivity openList() {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		Button button = (Button) main.findViewById(R.id.main_move_button);
		// Index 1 of the compound drawables is the top one, which must hold the badge since an
		// open movement exists.
		assertTrue("badge of open movements", button.getCompoundDrawables()[1] instanceof TransitionDrawable);
		button.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		MovesActivity moves = Robolectric.buildActivity(MovesActivity.class, intent).setup().get();
		idle();
		return moves;
	}

	/** The movement screen with the first movement of the list open. */
	private MovementFragment openFirstMovement() {
		MovesActivity moves = openList();
		ListFragment list = (ListFragment) moves.getFragmentManager().findFragmentByTag(MovesListFragment.TAG);
		ListView view = list.getListView();
		// The list holds exactly the one header. It is clicked as the item at position 0 to open
		// it in the movement fragment.
		assertEquals(1, view.getCount());
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, view.getItemIdAtPosition(0));
		idle();
		MovementFragment movement = (MovementFragment) moves.getFragmentManager().findFragmentByTag(MovementFragment.TAG);
		assertNotNull(movement);
		return movement;
	}

	private static int headerState() {
		// Reads the state of movement 7; moveToFirst assumes the header still exists.
		Cursor c = AppsFixture.db().rawQuery("SELECT moveh_state FROM apps_pos_moveh WHERE moveh_number = 7", null);
		c.moveToFirst();
		int state = c.getInt(0);
		c.close();
		return state;
	}

	@Test
	public void scannedItemIsCountedAndTheMovementClosesAndPrints() throws Exception {
		MovementFragment movement = openFirstMovement();
		// Delivers a barcode result as request code 4 with a SCAN_RESULT extra. Idling for a
		// second lets delayed work posted by the fragment run before the line is read.
		movement.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8410001"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		Cursor c = AppsFixture.db().rawQuery("SELECT codean, movel_qty_conf, movel_seqno FROM apps_pos_movel WHERE moveh_number = 7", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("8410001", c.getString(0));
		assertEquals(1, c.getInt(1));
		// The scan adds one line for EAN 8410001, with a confirmed count of 1 and sequence number
		// 1.
		assertEquals("the first line", 1, c.getInt(2));
		c.close();

		// Menu item 7 closes the movement. The header goes from 2 to 3, its lines go to 3, and the
		// print preview is started for a result with the print buffers as an extra.
		shadowOf(movement.getActivity()).clickMenuItem(7);
		idle();
		assertEquals(3, headerState());
		ShadowActivity.IntentForResult print = shadowOf(movement.getActivity()).getNextStartedActivityForResult();
		assertEquals(MovementPrintActivity.class.getName(), print.intent.getComponent().getClassName());
		assertNotNull(print.intent.getExtras().get("print_buffers"));
		c = AppsFixture.db().rawQuery("SELECT movel_state FROM apps_pos_movel WHERE moveh_number = 7", null);
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		c.close();

		// the preview's print hands the printer (80 columns) a file that carries the item line
		MovementPrintActivity preview = Robolectric.buildActivity(MovementPrintActivity.class, print.intent).setup().get();
		// Menu item 1 of the preview starts a printing intent that names a file under "file_name".
		// The file is read as ISO-8859-1 so each byte maps to one character before the EAN is
		// sought.
		shadowOf(preview).clickMenuItem(1);
		String job = new String(Files.readAllBytes(Paths.get(shadowOf(preview).getNextStartedActivity().getStringExtra("file_name"))), "ISO-8859-1");
		assertTrue(job, job.contains("8410001"));
	}

	@Test
	public void validationScriptCanRefuseTheCloseAndItsPrint() throws Exception {
		// A validate script for the header table that returns false must make the close fail.
		AppsFixture.row(Constants.TABLE_SYS_SCRIPTS, "script_code", "apps_pos_moveh.validate", "script_body", "return false;");
		MovementFragment movement = openFirstMovement();
		shadowOf(movement.getActivity()).clickMenuItem(7);
		idle();
		// The state stays 2, and draining every started intent shows that none targets the print
		// activity.
		assertEquals(2, headerState());
		for (Intent i; (i = shadowOf(movement.getActivity()).getNextStartedActivity()) != null; )
			assertNotEquals(MovementPrintActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void newMovementIsCreatedFromTheList() throws Exception {
		// The serials table exists only in this test, so the new movement is numbered 1 next to
		// the existing 7.
		AppsFixture.table(Constants.TABLE_SYS_SERIALS);
		MovesActivity moves = openList();
		// Menu item 1 opens the new-movement form. Accepting its defaults must store type 0 and
		// the open state 2.
		shadowOf(moves).clickMenuItem(1);
		idle();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Cursor c = AppsFixture.db().rawQuery("SELECT moveh_type, moveh_state FROM apps_pos_moveh WHERE moveh_number = 1", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		assertEquals(2, c.getInt(1));
		c.close();
	}

	/** Long-presses the list's first movement and picks the item of the action bar it opens. */
	private static void longPressFirst(MovesActivity moves, int item) {
		MovesListFragment list = (MovesListFragment) moves.getFragmentManager().findFragmentByTag(MovesListFragment.TAG);
		ListView view = list.getListView();
		// The long-press must be consumed, which starts the action mode. The item is then passed
		// straight to the fragment's callback, together with the mode the fragment keeps.
		assertTrue(view.getOnItemLongClickListener().onItemLongClick(view, view.getAdapter().getView(0, null, view), 0, view.getItemIdAtPosition(0)));
		list.actionModeCallback.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(item));
		idle();
	}

	@Test
	public void movementIsEditedFromTheList() throws Exception {
		longPressFirst(openList(), 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The form's moveh_note field gets the new value before the positive button saves it.
		form(dialog.getWindow().getDecorView()).get("moveh_note").setValue("Urgent");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Cursor c = AppsFixture.db().rawQuery("SELECT moveh_note FROM apps_pos_moveh WHERE moveh_number = 7", null);
		c.moveToFirst();
		assertEquals("Urgent", c.getString(0));
		c.close();
	}

	@Test
	public void aRemoteQueryOfTheEditScriptLeavesTheFormOpen() throws Exception {
		// The edit script runs a remote query when the form opens, and the form's dialog must
		// still be showing afterwards.
		AppsFixture.row(Constants.TABLE_SYS_SCRIPTS, "script_code", "apps_pos_moveh.edit", "script_body", "caller.remoteQuery(\"SELECT 1\");");
		longPressFirst(openList(), 10);
		AlertDialog dialog = null;
		// Of all shown dialogs, the last one that holds an SQLEditForm is taken as the edit form.
		for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
			if (d instanceof AlertDialog && form(d.getWindow().getDecorView()) != null)
				dialog = (AlertDialog) d;
		assertTrue(dialog.isShowing());
	}

	private static SQLEditForm form(View root) {
		if (root instanceof SQLEditForm)
			return (SQLEditForm) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				SQLEditForm f = form(((ViewGroup) root).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	@Test
	public void movementIsDeletedFromTheListWithItsLines() {
		// A line of movement 7, so deleting the header must remove it too; the summed count of
		// both tables is 0 only if both rows go.
		AppsFixture.row(Constants.TABLE_MOVEL, "terminal_id", "T1", "moveh_type", 0, "moveh_number", 7, "movel_seqno", 1, "codean", "8410001",
				"movel_state", 2);
		longPressFirst(openList(), 11);
		Cursor c = AppsFixture.db().rawQuery("SELECT (SELECT COUNT(*) FROM apps_pos_moveh) + (SELECT COUNT(*) FROM apps_pos_movel)", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
	}

	/** The movement open with one counted line (2 units) in its list. */
	private MovementFragment openMovementWithALine() {
		// The line starts with quantity 0 and a confirmed count of 2. The second of idling that
		// follows lets the lines list fill.
		AppsFixture.row(Constants.TABLE_MOVEL, "terminal_id", "T1", "moveh_type", 0, "moveh_number", 7, "movel_seqno", 1, "codean", "8410001",
				"movel_qty", 0, "movel_qty_conf", 2, "movel_state", 2);
		MovementFragment movement = openFirstMovement();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return movement;
	}

	private static ListView lines(MovementFragment movement) {
		ViewGroup root = (ViewGroup) movement.getView();
		// The lines list is taken as the last child of the fragment's root view.
		return (ListView) root.getChildAt(root.getChildCount() - 1);
	}

	/** Long-presses the movement's first line and picks the item of the action bar it opens. */
	private static void longPressLine(MovementFragment movement, int item) {
		ListView list = lines(movement);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0)));
		// The fragment keeps the action mode started by the long-press in its payload field, which
		// is cast back to look up the item.
		ActionMode mode = (ActionMode) movement.payload;
		movement.actionCallback.onActionItemClicked(mode, mode.getMenu().findItem(item));
		idle();
	}

	private static String lineRows() {
		Cursor c = AppsFixture.db().rawQuery("SELECT codean, movel_qty_conf FROM apps_pos_movel WHERE moveh_number = 7", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext())
			sb.append(c.getString(0)).append(' ').append(c.getInt(1)).append(';');
		c.close();
		return sb.toString();
	}

	@Test
	public void lineCountIsSteppedWithItsButtons() {
		MovementFragment movement = openMovementWithALine();
		ListView list = lines(movement);
		MovementRowView row = (MovementRowView) list.getAdapter().getView(0, null, list);
		// The quantity view's first child steps the count down and its third steps it up: 2 + 1 +
		// 1 - 1 gives 3.
		View minus = row.quantityView.getChildAt(0), plus = row.quantityView.getChildAt(2);
		plus.performClick();
		plus.performClick();
		minus.performClick();
		idle();
		assertEquals("8410001 3;", lineRows());
	}

	@Test
	public void lineCountIsTypedInItsForm() throws Exception {
		MovementFragment movement = openMovementWithALine();
		longPressLine(movement, 10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The typed 12 replaces the count of 2 rather than adding to it.
		form(dialog.getWindow().getDecorView()).get("movel_qty_conf").setValue("12");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("8410001 12;", lineRows());
	}

	@Test
	public void lineIsDeleted() {
		// Item 11 deletes the line, which leaves no rows for movement 7.
		longPressLine(openMovementWithALine(), 11);
		assertEquals("", lineRows());
	}

	@Test
	public void widgetWithoutTheMovementsTableSaysSo() throws Exception {
		AppsFixture.labels("table_not_found", "Table not found");
		// Dropping the header table makes the widget's query fail. Its empty view must then show
		// the label followed by the table name in brackets.
		AppsFixture.db().execSQL("DROP TABLE apps_pos_moveh");
		// a process that only the widget's update started: no activity has loaded the labels
		AppWidgetManager manager = AppWidgetManager.getInstance(AppsFixture.app());
		// createWidget inflates the given layout and runs the provider's update for the new id.
		// The day title is expected as the movements label after a space.
		int id = shadowOf(manager).createWidget(MovWidgetProvider.class, R.layout.mov_widget_layout);
		View widget = shadowOf(manager).getViewFor(id);
		assertEquals("Table not found [apps_pos_moveh]", ((TextView) widget.findViewById(R.id.empty_view_mov)).getText().toString());
		assertEquals(" Movements", ((TextView) widget.findViewById(R.id.day)).getText().toString());
	}

	@Test
	public void widgetListsTodaysMovement() {
		// Labels for header states 0 to 2 and for type 0 are written straight into the choices
		// table, with each code used as both sequence number and key.
		for (String[] choice : new String[][] { { "moveh_state", "0", "New" }, { "moveh_state", "1", "Ready" }, { "moveh_state", "2", "Open" },
				{ "moveh_type", "0", "Transfer" } })
			AppsFixture.db().getDatabase().execSQL("INSERT INTO wic_sync_table_qchoices (tabname, colname, seqno, multiple, key, label) VALUES ('apps_pos_moveh', ?, ?, 0, ?, ?)",
					new Object[] { choice[0], choice[1], choice[1], choice[2] });
		MovWidgetService service = Robolectric.buildService(MovWidgetService.class).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
		// The factory is driven in the order a widget host uses: create, then load.
		factory.onCreate();
		factory.onDataSetChanged();
		// Only movement 7 is listed as today's movement.
		assertEquals(1, factory.getCount());

		View row = factory.getViewAt(0).apply(AppsFixture.app(), new FrameLayout(AppsFixture.app()));
		// The origin column shows warehouse W1's name, not its code.
		assertEquals("Main store", ((TextView) row.findViewById(R.id.moveh_origin)).getText().toString());
	}

	@Test
	public void widgetRowsShowTheQuantitiesOfTheirOwnTerminal() {
		for (String[] choice : new String[][] { { "moveh_state", "0", "New" }, { "moveh_state", "1", "Ready" }, { "moveh_state", "2", "Open" },
				{ "moveh_type", "0", "Transfer" } })
			AppsFixture.db().getDatabase().execSQL("INSERT INTO wic_sync_table_qchoices (tabname, colname, seqno, multiple, key, label) VALUES ('apps_pos_moveh', ?, ?, 0, ?, ?)",
					new Object[] { choice[0], choice[1], choice[1], choice[2] });
		// A second open header, number 8 of terminal T2, dated a millisecond later and with no
		// lines; the widget then lists two rows.
		AppsFixture.row(Constants.TABLE_MOVEH, "terminal_id", "T2", "moveh_type", 0, "moveh_number", 8, "moveh_tipdoc", "TR",
				"moveh_origin", "W1", "moveh_date", System.currentTimeMillis() + 1, "moveh_state", 2);
		// The only line belongs to T1's movement 7: 10 ordered, 4 confirmed.
		AppsFixture.row(Constants.TABLE_MOVEL, "terminal_id", "T1", "moveh_type", 0, "moveh_number", 7, "codean", "8410001",
				"movel_qty", 10, "movel_qty_conf", 4);
		MovWidgetService service = Robolectric.buildService(MovWidgetService.class).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
		factory.onCreate();
		factory.onDataSetChanged();
		assertEquals(2, factory.getCount());

		View row = factory.getViewAt(0).apply(AppsFixture.app(), new FrameLayout(AppsFixture.app()));
		ProgressBar bar = (ProgressBar) row.findViewById(R.id.moveh_perc);
		// The test expects the first row to be T1's movement 7. Its bar takes the line's quantity
		// 10 as maximum and its confirmed 4 as progress.
		assertEquals(10, bar.getMax());
		assertEquals(4, bar.getProgress());
	}
}
