package talverix.android.form.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import talverix.android.activity.renders.RenderResultSetActivityOfResultSet;
import talverix.android.blobview.BlobImageView;
import talverix.android.blobview.SqlTypeTextView;
import talverix.android.chart.ChartBase;
import talverix.android.chart2.ChartPanel;
import talverix.android.chart2.RangeHandleView;
import talverix.android.chart2.TrendView;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.market.R;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.StandInFixture;
import talverix.stub.soap.StandInSoapServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cells of the result-set viewer: a small chart in a column that a header marks, the
 * trend panel under a picked row of a time series, and a typed cell (a mail link) that opens its
 * app.
 */
@RunWith(RobolectricTestRunner.class)
public class CellViewsTest {

	/**
	 * Started for each test by DataFixture.server(). channel and the header tests write rows into
	 * it with runScript, so tearDown must stop it.
	 */
	private StandInSoapServer server;
	/**
	 * A plain activity that launches the viewer; show reads the intent it started.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Resetting both before and after each test keeps one test's data and server from leaking
		// into the next.
		DataFixture.reset();
		server = DataFixture.server();
		DataFixture.grantSqlite();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared so that errors() sees only what this test logs.
		ShadowLog.reset();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		DataFixture.reset();
	}

	private Activity show(ExtendedResultSet rs) {
		// launch only starts an intent from host. Nothing starts the viewer in a test, so it is
		// built from the intent Robolectric recorded.
		RenderResultSetActivityOfResultSet.launch(host, rs, "Cells");
		Activity activity = Robolectric.buildActivity(RenderResultSetActivityOfResultSet.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// Runs work the viewer posted during its first 100 ms, such as filling the list, before
		// the test looks for rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	private static ExtendedResultSet rows(String sql) throws Exception {
		return new SoapServerClient(DataFixture.app()).executeQuery("demo", sql, false).getResult();
	}

	/** The rows of a channel on the user's desktop whose tab runs the SQL. */
	private ExtendedResultSet channel(int box, String sql) throws Exception {
		// The box number also names the channel ('c' plus box), so each test needs its own box.
		// Boxes 2, 3, 4 to 6 and 9 are used; reusing one would insert a second channel with the
		// same code. The SQL is pasted between single quotes, so it must not hold a quote of its
		// own.
		server.runScript("INSERT INTO soap_channel (channel_code, channel_name, channel_head, channel_dbms) VALUES ('c" + box
				+ "', 'Channel', 'list', 'demo'); INSERT INTO soap_channel_tab (channel_code, tab_id, tab_name, tab_head, tab_order,"
				+ " tab_viewtype, tab_sql) VALUES ('c" + box + "', 't', 'Tab', 'Tab', 0, 'list', '" + sql + "');"
				+ " INSERT INTO soap_box (box_id, desk_id, channel_code, box_head) VALUES (" + box + ", 1, 'c" + box + "', 'Box')");
		// Reads tab "t" of that box on desk 1 back through the client.
		return new SoapServerClient(DataFixture.app()).getPortalChannel(1, box, "t", false).getResult();
	}

	private static ListView list(Activity activity) {
		// Searches the whole window, since the list may sit deep in the viewer's layout. On
		// failure, the message lists the logged errors to show why no list appeared.
		ListView list = (ListView) find(activity.getWindow().getDecorView(), ListView.class);
		assertNotNull("the rows are shown " + errors(), list);
		return list;
	}

	private static View find(View view, Class<?> type) {
		// A depth-first search that returns the first match in preorder, so the view itself wins
		// over its children; it returns null when nothing matches.
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void draw(View view) {
		// The width is exactly 480 pixels and the height at most 200, so charts are drawn at a
		// fixed size.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		// The height is at least 1 pixel because Bitmap.createBitmap throws on a zero height,
		// which an empty row could measure.
		view.layout(0, 0, 480, Math.max(view.getMeasuredHeight(), 1));
		// Drawing into an off-screen bitmap runs the same chart code as drawing on screen, so any
		// errors it logs reach errors().
		view.draw(new Canvas(Bitmap.createBitmap(480, Math.max(view.getMeasuredHeight(), 1), Bitmap.Config.ARGB_8888)));
	}

	private static List<String> errors() {
		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only log entries whose tag starts with "EEE" count; a null tag is skipped.
			if (item.tag != null && item.tag.startsWith("EEE")) {
				errors.add(item.tag + " " + item.msg);
			}
		}
		return errors;
	}

	@Test
	public void headerColumnShowsASmallChart() throws Exception {
		// balance is column 3 of this query, the index passed to addHeader below.
		ExtendedResultSet rs = channel(2, "SELECT id, name, balance FROM customer ORDER BY id");
		// a header over balance (its render: databars), as a channel's column header marks it
		rs.getMetaInfo().addHeader(rs, 3, 0);
		Activity activity = show(rs);
		ListView list = list(activity);

		// Row 0 is built with no view to recycle, so the adapter makes a fresh one.
		View row = list.getAdapter().getView(0, null, list);
		ChartBase chart = (ChartBase) find(row, ChartBase.class);
		assertNotNull("a chart in the balance cell", chart);
		draw(row);
		// The list of errors is the failure message, so a failure shows what was logged.
		assertEquals(errors().toString(), 0, errors().size());
	}

	@Test
	public void headerOverTwoColumnsDrawsEachChartKind() throws Exception {
		// One channel per chart kind, on boxes 4, 5 and 6 in that order.
		String[] renders = { "pie", "gauge_circular", "line" };
		for (int i = 0; i < renders.length; i++) {
			// a header over balance and id, with the chart kind it names
			server.runScript("INSERT INTO soap_channel_column (channel_code, tab_id, colname, header_number) VALUES ('c" + (4 + i)
					+ "', 't', 'balance', 1), ('c" + (4 + i) + "', 't', 'id', 1); INSERT INTO soap_channel_header (channel_code, tab_id,"
					+ " header_number, label, render, colors) VALUES ('c" + (4 + i) + "', 't', 1, 'Balance', '" + renders[i] + "', '#C62828, #2E7D32')");
			// The column and header rows go in before channel adds the channel itself, under the
			// same code, c4 to c6.
			ListView list = list(show(channel(4 + i, "SELECT name, balance, id FROM customer ORDER BY id")));

			View row = list.getAdapter().getView(0, null, list);
			assertNotNull("a " + renders[i] + " chart in the row", find(row, ChartBase.class));
			// Each row is drawn inside the loop, but errors are checked once afterwards, over all
			// three kinds.
			draw(row);
		}
		assertEquals(errors().toString(), 0, errors().size());
	}

	/** A circular gauge on a card: its scale runs round the dial over the top, and the hub covers the needles' base. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void gaugeCardShowsItsScaleRoundTheDialAndItsHub() throws Exception {
		// The same header as in the previous test, with the circular gauge, on box 9.
		server.runScript("INSERT INTO soap_channel_column (channel_code, tab_id, colname, header_number) VALUES ('c9', 't', 'balance', 1), ('c9', 't', 'id', 1);"
				+ " INSERT INTO soap_channel_header (channel_code, tab_id, header_number, label, render, colors) VALUES ('c9', 't', 1, 'Balance', 'gauge_circular', '#C62828, #2E7D32')");
		ExtendedResultSet rs = channel(9, "SELECT name, balance, id FROM customer ORDER BY id");
		// This is set before show, and next then moves to the first row; the mail test does the
		// same for its card.
		rs.setViewMode(2);
		rs.next();
		ListView list = list(show(rs));
		View card = list.getAdapter().getView(0, null, list);
		View chart = find(card, ChartBase.class);
		// Up to 800 pixels high, more than draw allows, so the whole card fits in the bitmap whose
		// pixels are read below.
		card.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		card.layout(0, 0, 480, card.getMeasuredHeight());
		Bitmap screen = Bitmap.createBitmap(480, card.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(screen));
		assertEquals(errors().toString(), 0, errors().size());

		// the dial is centred on the panel that holds the chart
		View panel = (View) chart.getParent();
		// Starts from the panel's centre in the panel's own coordinates. The loop then adds the
		// left and top of the chart and of each parent below the card, because the bitmap's origin
		// is the card's corner.
		int x = panel.getWidth() / 2;
		int y = panel.getHeight() / 2;
		for (View v = chart; v != card; v = (View) v.getParent()) {
			x += v.getLeft();
			y += v.getTop();
		}
		float[] hsv = new float[3];
		Color.colorToHSV(screen.getPixel(x, y), hsv);
		// Low saturation and low brightness, under 0.2 and 0.3 on HSV's 0 to 1 scale.
		assertTrue("the hub, dark grey, at the centre", hsv[1] < 0.2f && hsv[2] < 0.3f);
		boolean scaleOverTheTop = false;
		// Scans upwards from the centre one pixel at a time, for half the panel's height.
		for (int top = y; top > y - panel.getHeight() / 2; top--) {
			Color.colorToHSV(screen.getPixel(x, top), hsv);
			// A near-white grey: saturation under 0.05 and brightness over 0.6. One such pixel is
			// enough.
			scaleOverTheTop |= hsv[1] < 0.05f && hsv[2] > 0.6f;
		}
		assertTrue("the light scale straight above the centre", scaleOverTheTop);
	}

	@Test
	public void pickedRowOfATimeSeriesShowsItsTrendPanel() throws Exception {
		// a trends channel: dates first, then the numeric series
		ExtendedResultSet rs = channel(3, "SELECT CAST(updated AS DATE) AS sale_date, balance, id FROM customer ORDER BY updated");
		// The row count is passed as it stands to transposeToTimeSeries.
		ExtendedResultSet series = rs.transposeToTimeSeries(rs.getRowCount());
		assertTrue(series.hasTimeSeries());
		Activity activity = show(series);
		ListView list = list(activity);
		assertTrue(list.getAdapter().getCount() > 0);

		// Picking row 0 makes the adapter build that row again with the trend panel, which the
		// getView call below returns.
		list.performItemClick(null, 0, 0);
		View row = list.getAdapter().getView(0, null, list);

		ChartPanel panel = (ChartPanel) find(row, ChartPanel.class);
		assertNotNull("the trend panel under the picked row", panel);
		// 1 ms after the first point the position is the one after it
		assertEquals(1, ((TrendView) find(panel, TrendView.class)).timeToIndex(1));
		draw(row);
		assertEquals(errors().toString(), 0, errors().size());
	}

	/** A handle of the trend panel's range selector follows the drag, whenever the GL thread gets to the move. */
	@Test
	public void rangeHandleTakesTheDraggedPosition() throws Exception {
		final List<Runnable> glThread = new ArrayList<Runnable>();
		// queueEvent is overridden so the handle's work is kept in glThread rather than run. It
		// runs only in the loop below, after all the events have been handled.
		RangeHandleView handles = new RangeHandleView(host) {
			@Override
			public void queueEvent(Runnable task) {
				glThread.add(task);
			}
		};
		handles.layout(0, 0, 480, 60);
		// Called by hand, since a view that is not attached to a window gets no surface callbacks.
		handles.surfaceCreated(handles.getHolder());

		// the low handle is dragged from the track's start to x 200
		handles.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 15, 30, 0));
		// 200 is the position the assertion expects lowValue to take.
		MotionEvent move = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 30, 0);
		handles.onTouchEvent(move);
		// the input system recycles the event once it is handled, and reuses it for the next one
		move.recycle();
		// The result is dropped on purpose. This obtain may take back the recycled object and set
		// it to x 400. A task that read the event only when it ran would then see 400 and fail the
		// check for 200.
		MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 400, 30, 0);
		for (Runnable task : glThread) {
			task.run();
		}
		// lowValue is read by reflection and must equal the drag's position at the time of the
		// move.
		assertEquals(200f, (Float) ReflectionHelpers.getField(handles, "lowValue"), 0f);
	}

	@Test
	public void mailCellOpensTheMailApp() throws Exception {
		// Each customer's name, lower-cased with spaces turned into dots, becomes a mailto
		// address. The cell shows the address without the scheme, while the intent keeps it.
		ExtendedResultSet rs = rows("SELECT name, 'mailto:' || LOWER(REPLACE(name, ' ', '.')) || '@example.com' AS mail FROM customer ORDER BY id");
		rs.setViewMode(2);
		rs.next();
		Activity activity = show(rs);

		ListView list = list(activity);
		View card = list.getAdapter().getView(0, null, list);
		SqlTypeTextView mail = findText(card, "ana.lopez@example.com");
		assertNotNull("the mail cell shows the address", mail);
		// A click on the typed cell starts the mail app, and the intent is read from the viewer's
		// activity.
		mail.performClick();

		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals("mailto:ana.lopez@example.com", sent.getDataString());
	}

	@Test
	public void aRecycledRowHoldsOnlyItsNewBody() throws Exception {
		Activity activity = show(rows("SELECT id, name FROM customer ORDER BY id"));
		ListView list = list(activity);

		// Built with no view to recycle, so its child count is the baseline for the check below.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
		int children = row.getChildCount();
		// Row 1 is bound into row 0's view, and the same object must come back. An unchanged child
		// count proves the old body was removed rather than kept beside the new one.
		assertTrue(list.getAdapter().getView(1, row, list) == row);
		assertEquals(children, row.getChildCount());
	}

	/** The binary cell of the first row, its column holding the bytes. */
	private BlobImageView blobCell(String bytes) throws Exception {
		// X'...' is SQLite's blob literal, so every row gets the same bytes in its doc column.
		ListView list = list(show(rows("SELECT name, X'" + bytes + "' AS doc FROM customer ORDER BY id")));
		View row = list.getAdapter().getView(0, null, list);
		BlobImageView doc = (BlobImageView) find(row, BlobImageView.class);
		assertNotNull("a binary cell in the row", doc);
		return doc;
	}

	@Test
	public void tiffCellOpensInAViewerOfTiffImages() throws Exception {
		// a 1x1 grey TIFF in Intel (II) byte order
		BlobImageView doc = blobCell("49492A0008000000090000010300010000000100000001010300010000000100000002010300010000000800000003010300"
				+ "010000000100000006010300010000000100000011010400010000007A0000001501030001000000010000001601030001000000010000001701040001000000010000000000000080");
		doc.performClick();
		// The viewer is started from the application, not the activity, and only after a delay, so
		// the test waits. peek leaves the intent in place for the read below.
		StandInFixture.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("image/tiff", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
	}

	@Test
	public void binaryCellOfUnknownBytesOpensAsOctetStream() throws Exception {
		// plain text, of no known signature
		BlobImageView doc = blobCell("48656C6C6F");
		// Bytes with no known signature get the generic binary icon before any click.
		assertEquals(R.drawable.doctype_application_binary, shadowOf(doc.getDrawable()).getCreatedFromResId());
		doc.performClick();
		StandInFixture.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("application/x-octet-stream", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getType());
	}

	private static SqlTypeTextView findText(View view, String text) {
		// A view matches only if it is a SqlTypeTextView and its text equals the given text
		// exactly.
		if (view instanceof SqlTypeTextView && text.equals(((TextView) view).getText().toString())) {
			return (SqlTypeTextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SqlTypeTextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
