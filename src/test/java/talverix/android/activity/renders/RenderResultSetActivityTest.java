package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import talverix.android.activity.printers.PrinterManagerActivityTest;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.soap.SoapServerClient;
import talverix.stub.soap.StandInSoapServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The result-set viewer shows a local table as a grid or as cards, pages through the cards,
 * filters by example, saves a card's edit to the table, and hands a picked row back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderResultSetActivityTest {

	/**
	 * Caller passed to every launch; its shadow holds the intent the viewer is built from.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		// The grant and the customer table come after the connection is set up in the step before.
		DataFixture.grantSqlite();
		DataFixture.customers();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		DataFixture.reset();
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 100 ms, such as work posted while a
		// dialog or screen opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private RenderResultSetActivity show(ExtendedResultSet rs) {
		RenderResultSetActivityOfResultSet.launch(host, rs, "Customers");
		return start(shadowOf(host).getNextStartedActivity());
	}

	private static RenderResultSetActivity start(Intent intent) {
		// Always builds the result-set class, whatever the intent's target, so the picked-row test
		// can pass it the intent of launchForResult.
		RenderResultSetActivity activity = Robolectric.buildActivity(RenderResultSetActivityOfResultSet.class, intent).setup().get();
		idle();
		return activity;
	}

	private static ExtendedResultSet customers() {
		ExtendedResultSet rs = DataFixture.db().queryRows("customer", true, "id");
		// Insert, update and delete are all allowed, so the edit and save paths are open on the
		// local rows.
		rs.setInsertAllowed(true);
		rs.setUpdateAllowed(true);
		rs.setDeleteAllowed(true);
		return rs;
	}

	private static String label(Activity activity) {
		// View id 2 shows the current card's position as "current/total".
		return ((TextView) activity.findViewById(2)).getText().toString();
	}

	@Test
	public void showsTheRowsInAGrid() throws Exception {
		RenderResultSetActivity activity = show(customers());

		assertEquals("Customers", activity.getActionBar().getTitle());
		// One grid row per customer, three in all.
		assertEquals(3, activity.listView.getAdapter().getCount());
		assertTrue(activity.resultSet.isGridMode());
	}

	@Test
	public void aTapOnAColumnCaptionSortsTheGrid() throws Exception {
		RenderResultSetActivity activity = show(customers());
		// Searches the whole content view for the caption whose text is the column name.
		TextView caption = captionOf((ViewGroup) activity.findViewById(android.R.id.content), "name");
		assertNotNull("the grid shows the column names", caption);

		// One tap on the caption sorts the grid; the assertions read the rows only after
		// DataFixture.finish.
		caption.performClick();
		DataFixture.finish(activity);

		// After one tap the three names come back in reverse alphabetical order.
		assertEquals("Marta Ruiz,Jordi Puig,Ana Lopez", names(activity.resultSet));
		// The grid is rebuilt by the sort, and the column captions must still be shown.
		assertNotNull("the captions stay", captionOf((ViewGroup) activity.findViewById(android.R.id.content), "name"));
	}

	/** One filter row; a sort while it filters keeps the filter and sorts the rows it shows. */
	@Test
	public void aSortKeepsTheFilterOfTheOneFilterRow() throws Exception {
		StandInSoapServer server = DataFixture.server();
		try {
			RenderResultSetActivity activity = show(new SoapServerClient(DataFixture.app()).executeQuery("demo",
					"SELECT id, name, city FROM customer ORDER BY id", false).getResult());
			java.util.List<EditText> filters = new java.util.ArrayList<>();
			// The filter cells are the EditTexts in the views that come before the list in its
			// parent; the loop stops at the list itself.
			ViewGroup content = (ViewGroup) activity.listView.getParent();
			for (int i = 0; content.getChildAt(i) != activity.listView; i++) {
				PrinterManagerActivityTest.collect(content.getChildAt(i), filters);
			}
			// Four filter cells: one for each of the three selected columns and one for the row id
			// the server adds.
			assertEquals("one filter cell a column: id, name, city and the row id", 4, filters.size());

			// Index 1 is the name column's filter cell; the text "a" keeps only the names that
			// contain it.
			filters.get(1).setText("a");
			captionOf(content, "name").performClick();
			DataFixture.finish(activity);

			// Two rows pass the filter and appear in the same reverse order, so the sort left the
			// filter in place.
			assertEquals("Marta Ruiz,Ana Lopez", names(activity.resultSet));
		} finally {
			server.stop();
		}
	}

	private static TextView captionOf(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// EditTexts are skipped, so a filter cell that holds the same text is never taken for
			// the caption.
			if (v instanceof TextView && !(v instanceof EditText) && text.equals(((TextView) v).getText().toString())) {
				return (TextView) v;
			}
			TextView found = v instanceof ViewGroup ? captionOf((ViewGroup) v, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String names(ExtendedResultSet rs) throws Exception {
		StringBuilder names = new StringBuilder();
		// The cursor moves to each row in turn, 1 to getRowCount(), and stays on the last row
		// read; the loop also stops if absolute() fails.
		for (int row = 1; row <= rs.getRowCount() && rs.absolute(row); row++) {
			names.append(row > 1 ? "," : "").append(rs.getString("name"));
		}
		return names.toString();
	}

	@Test
	public void cardPagingStopsAtBothEnds() throws Exception {
		ExtendedResultSet rs = customers();
		// View mode 2 shows the rows as cards, and next() puts the cursor on the first row, so the
		// label starts at "1/3".
		rs.setViewMode(2);
		rs.next();
		RenderResultSetActivity activity = show(rs);
		assertEquals("1/3", label(activity));

		activity.findViewById(5).performClick(); // next
		assertEquals("2/3", label(activity));
		activity.findViewById(6).performClick(); // last
		assertEquals("3/3", label(activity));
		// Next on the last card leaves the position at "3/3" instead of wrapping.
		activity.findViewById(5).performClick(); // next on the last card
		assertEquals("3/3", label(activity));
		activity.findViewById(4).performClick(); // previous
		assertEquals("2/3", label(activity));
		activity.findViewById(3).performClick(); // first
		// Previous right after first stays on card 1, which checks the lower end.
		activity.findViewById(4).performClick(); // previous on the first card
		assertEquals("1/3", label(activity));
	}

	@Test
	public void queryByExampleFiltersTheRows() throws Exception {
		RenderResultSetActivity activity = show(customers());
		// Menu item 13 opens the query-by-example dialog.
		shadowOf(activity).clickMenuItem(13);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The fields sit inside the dialog's custom view, each next to the label of its column.
		EditText city = cellOf((ViewGroup) dialog.findViewById(android.R.id.custom), "city");
		assertNotNull("a field for city", city);
		// The partial city text matches two rows, which the assertions below expect after the
		// positive button applies it.
		city.setText("Madr");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DataFixture.finish(activity);

		assertEquals(2, activity.resultSet.getRowCount());
		assertEquals(2, activity.listView.getAdapter().getCount());
	}

	/** The editor next to the label of a column. */
	private static EditText cellOf(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				// A match is a group whose first child is a TextView with the column label and
				// whose second child is an EditText.
				if (g.getChildCount() >= 2 && g.getChildAt(0) instanceof TextView && label.equals(((TextView) g.getChildAt(0)).getText().toString())
						&& g.getChildAt(1) instanceof EditText) {
					return (EditText) g.getChildAt(1);
				}
				EditText found = cellOf(g, label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void cardEditIsSavedToTheLocalTable() throws Exception {
		ExtendedResultSet rs = customers();
		rs.setViewMode(2);
		rs.next();
		RenderResultSetActivity activity = show(rs);
		// One tap on next moves from card 1 to card 2, the row with id 2.
		activity.findViewById(5).performClick(); // Jordi Puig

		activity.updateColumn("city", "Girona");
		// The edit reaches the table only after menu item 3 saves it.
		shadowOf(activity).clickMenuItem(3); // save the update
		DataFixture.finish(activity);

		// Only the row with id 2 must now hold the new city.
		assertEquals(1, DataFixture.db().getRowCount("customer", "id = 2 AND city = 'Girona'", null));
		assertEquals(2, DataFixture.db().getRowCount("customer", "city = 'Madrid'", null));
	}

	@Test
	public void serverEditsAreSavedAndARejectedOneIsUndone() throws Exception {
		StandInSoapServer server = DataFixture.server();
		try {
			// The CHECK constraint makes the server refuse a negative balance, so the second
			// update below fails.
			server.runScript("ALTER TABLE customer ADD CONSTRAINT balance_not_negative CHECK (balance >= 0)");
			DataFixture.grantSqlite();
			// the server sends the row id with the rows the user may edit
			ExtendedResultSet rs = new SoapServerClient(DataFixture.app()).executeQuery("demo",
					"SELECT id, name, city, balance FROM customer ORDER BY id", false).getResult();
			RenderResultSetActivity activity = show(rs);
			// The rows are ordered by id, so position 2 is the row with id 2.
			rs.absolute(2);

			// In this grid no save menu is clicked: the assertion after finish expects the change
			// already on the server.
			activity.updateColumn("city", "Girona");
			DataFixture.finish(activity);
			assertEquals("Girona", serverValue(server, "SELECT city FROM customer WHERE id = 2"));

			rs.absolute(2);
			activity.updateColumn("balance", new java.math.BigDecimal("-5")); // the server's check refuses it
			DataFixture.finish(activity);
			// The refused update leaves the server's balance unchanged, read back as the string
			// "80.00".
			assertEquals("80.00", serverValue(server, "SELECT balance FROM customer WHERE id = 2"));
			assertTrue("the error is shown", ShadowDialog.getLatestDialog().isShowing());
			// The cursor is moved to row 2 again before its values are read after the failure.
			rs.absolute(2);
			// The rejected balance is restored in the local rows, while the earlier city edit is
			// kept.
			assertEquals("the rejected value is undone", 80.0, rs.getDouble("balance"), 0.001);
			assertEquals("Girona", rs.getString("city"));
		} finally {
			server.stop();
		}
	}

	/** A date picked on the next card is saved, also when it gives the value just saved on the card before. */
	@Test
	public void theSameTimestampPickedOnTheNextCardIsSaved() throws Exception {
		StandInSoapServer server = DataFixture.server();
		try {
			// Only the row with id 2 gets this timestamp, the time of day the picked dates must
			// keep.
			server.runScript("UPDATE customer SET updated = TIMESTAMP '2026-01-11 09:00:00' WHERE id = 2");
			DataFixture.grantSqlite();
			ExtendedResultSet rs = new SoapServerClient(DataFixture.app()).executeQuery("demo",
					"SELECT id, name, updated FROM customer ORDER BY id", false).getResult();
			// Card mode on the first row, so the loop edits card 1, then card 2.
			rs.setViewMode(2);
			rs.next();
			RenderResultSetActivity activity = show(rs);
			for (int card = 1; card <= 2; card++) {
				java.util.List<EditText> fields = new java.util.ArrayList<>();
				PrinterManagerActivityTest.collect(activity.findViewById(android.R.id.content), fields);
				fields.get(fields.size() - 2).performClick(); // the date of updated
				DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
				// DatePicker months count from zero, so the 1 here is the second month, the month
				// the SQL check expects.
				picker.updateDate(2026, 1, 20);
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
				shadowOf(activity).clickMenuItem(3); // save the update
				// Each card is saved and finished before moving on, so card 2 is picked after card
				// 1's value is already stored.
				DataFixture.finish(activity);
				activity.findViewById(5).performClick(); // next
				idle();
			}

			// Both edited rows must hold the picked timestamp; the count comes back as the string
			// "2".
			assertEquals("2", serverValue(server, "SELECT COUNT(*) FROM customer WHERE updated = TIMESTAMP '2026-02-20 09:00:00'"));
		} finally {
			server.stop();
		}
	}

	private static String serverValue(StandInSoapServer server, String sql) throws Exception {
		// Both resources are closed on return; only column 1 of the first row is read, so the
		// query must return a row.
		try (java.sql.Connection c = server.getConnection(); java.sql.ResultSet r = c.createStatement().executeQuery(sql)) {
			r.next();
			return r.getString(1);
		}
	}

	@Test
	public void pickedRowGoesBackToTheCaller() throws Exception {
		RenderResultSetActivityOfResultSet.launchForResult(host, customers(), "Pick", "customer_name", "name");
		Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
		RenderResultSetActivity activity = start(intent);
		ListView list = activity.listView;

		// Position 1 is the second customer row; the click both picks the row and ends the screen.
		list.performItemClick(null, 1, 1);

		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Jordi Puig", result.getStringExtra("selected-value"));
		assertEquals("customer", result.getStringExtra("selected-tabdest"));
		// The returned row index equals the tapped list position.
		assertEquals(1, result.getIntExtra("selected-row", -1));
	}
}
