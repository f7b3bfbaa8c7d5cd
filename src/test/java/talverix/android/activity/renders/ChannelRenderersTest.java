package talverix.android.activity.renders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import talverix.android.jdbc.data.ColumnMetadata;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.data.ResultTree;
import talverix.android.jdbc.graphics.ResultSetChartView;
import talverix.android.jdbc.graphics.render.ChartRenderer;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.geometry.GeometricRows;
import talverix.android.geometry.Point2;
import talverix.android.soap.SoapServerClient;
import talverix.stub.soap.StandInSoapServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A channel's rows from the server drawn as a chart (cartesian, radar, heatmap, picked in
 * the chart-type dialog), as paged pies and as bubbles, without an error on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelRenderersTest {

	/**
	 * Started in setUp and stopped in tearDown; some tests run SQL scripts on it before fetching
	 * rows, so the screens see the added data.
	 */
	private StandInSoapServer server;
	/**
	 * Caller for every static start or launch; its shadow keeps the started intents, which are
	 * taken one at a time with getNextStartedActivity.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		server = DataFixture.server();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// Cleared after the host activity is set up, so log entries from that setup are not
		// counted by errors().
		ShadowLog.reset();
	}

	@After
	public void tearDown() throws Exception {
		// The server is stopped before the fixture is reset, the reverse of the order setUp uses.
		server.stop();
		DataFixture.reset();
	}

	/**
	 * The rows of the example's chart (box 10) or pie (box 11) channel as the server answers them,
	 * with the chart marks its tab keeps: the category column, the series marks and the headers.
	 */
	private ExtendedResultSet channel(int box) throws Exception {
		return new SoapServerClient(DataFixture.app()).getPortalChannel(1, box, "city", false).getResult();
	}

	private static ExtendedResultSet rows(String sql) throws Exception {
		return new SoapServerClient(DataFixture.app()).executeQuery("demo", sql, false).getResult();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() runs create, start and resume, and idling the main looper for 100 ms then runs
		// the tasks those steps posted, so the screen's views exist before the test reads them.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	private static void draw(View view) {
		// Fixed EXACTLY specs give every screen the same 480x800 size, so drawing runs the views'
		// real layout and onDraw code on a non-empty canvas.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	/** The first view of the class (simple name) in the tree. */
	private static View find(View view, String simpleName) {
		// Matching by simple name lets tests find views whose classes they never reference; the
		// search is depth-first and checks the parent before its children.
		if (view.getClass().getSimpleName().equals(simpleName)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), simpleName);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no view in the subtree matches; callers use the result without a null check.
		return null;
	}

	private static List<String> errors() {
		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only entries whose tag starts with this prefix count as errors; each is kept as tag
			// plus message so a failing assertion prints them.
			if (item.tag != null && item.tag.startsWith("EEE")) {
				errors.add(item.tag + " " + item.msg);
			}
		}
		return errors;
	}

	@Test
	public void chartDrawsEachTypePickedInItsDialog() throws Exception {
		RenderChannelChartActivity.start(host, "Sales", channel(10));
		Activity activity = start(RenderChannelChartActivity.class, shadowOf(host).getNextStartedActivity());
		// The chart is taken to be the only child of the content frame; the cast fails if the
		// screen sets any other view there.
		ResultSetChartView chart = (ResultSetChartView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		draw(chart);
		// The list itself is the failure message, so a failing run shows the logged errors rather
		// than only their count.
		assertEquals(errors().toString(), 0, errors().size());

		// Bar comes last, so the loop leaves the chart in its plain type after trying the others.
		for (String type : new String[] { "Radar", "Heatmap_ch", "Bar" }) {
			// A click on the chart opens the chart-type picker, which is then taken as the latest
			// dialog shown.
			chart.performClick();
			AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
			ListView types = picker.getListView();
			int which = -1;
			// The labels are compared without regard to case, and the last match wins; which stays
			// -1 when no label matches, so the assertion after the loop fails and names the type.
			for (int i = 0; i < types.getAdapter().getCount(); i++) {
				if (type.equalsIgnoreCase(types.getAdapter().getItem(i).toString())) {
					which = i;
				}
			}
			assertTrue(type, which >= 0);
			// The item click is sent with a null view and with the position also used as the id.
			types.performItemClick(null, which, which);
			assertFalse(picker.isShowing());
			// The picked type is stored on the application's current result set in lower case, so
			// "Heatmap_ch" must read back as "heatmap_ch".
			assertEquals(type.toLowerCase(), DataFixture.app().peekResultSet().getLayout());
			// The chart is drawn again so the renderer of the newly picked type runs before errors
			// are checked.
			draw(chart);
			assertEquals(type + " " + errors(), 0, errors().size());
		}
	}

	/** A column's gradient runs from its series colour lightened a little at the top to a darker shade at the base. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void columnsAreOnlyALittleLighterAtTheTop() throws Exception {
		RenderChannelChartActivity.start(host, "Sales", channel(10));
		Activity activity = start(RenderChannelChartActivity.class, shadowOf(host).getNextStartedActivity());
		View chart = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 800);
		// With GraphicsMode NATIVE the canvas really rasterizes, so getPixel returns the drawn
		// colours that the scan below reads.
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(screen));

		// the amount columns are the first series; their pixels are those of its hue
		float[] series = new float[3];
		// Only the hue of the first series colour, series[0], and its brightness, series[2], are
		// used below.
		Color.colorToHSV(ChartRenderer.SERIES_COLORS[0], series);
		float lightest = 0;
		float[] hsv = new float[3];
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				Color.colorToHSV(screen.getPixel(x, y), hsv);
				// Saturation above 0.3 leaves out the white, grey and black of background, axes
				// and text, and a hue within 10 degrees of the series hue keeps only column
				// pixels.
				if (hsv[1] > 0.3f && Math.abs(hsv[0] - series[0]) < 10) {
					lightest = Math.max(lightest, hsv[2]);
				}
			}
		}
		// Zero here means no pixel of the series hue was drawn at all.
		assertTrue("columns drawn", lightest > 0);
		// The brightest column pixel may exceed the series colour's own brightness by at most a
		// quarter: with a value of 0.6 the limit is 0.75.
		assertTrue("lightest " + lightest + " of a series colour of " + series[2], lightest <= series[2] * 1.25f);
	}

	@Test
	public void pieViewPagesThePies() throws Exception {
		// the pie's rotation sound, as a device plays it
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		// Box 11 is the pie channel, which the pager splits into pages.
		RenderChannelPieViewActivity.start(host, "Sales", channel(11));
		Activity activity = start(RenderChannelPieViewActivity.class, shadowOf(host).getNextStartedActivity());
		// The whole decor view is drawn, so the pager and its pages are measured and rendered as
		// well.
		draw(activity.getWindow().getDecorView());

		assertFalse(activity.isFinishing());
		// one pie per header: quantity, amount
		assertEquals(2, ((android.support.v4.view.ViewPager) activity.findViewById(talverix.android.market.R.id.pager)).getAdapter().getCount());
		// Checked after drawing, so errors logged while the pies render also fail the test.
		assertEquals(errors().toString(), 0, errors().size());
	}

	/**
	 * The screen started last, recreated as a locale or night-mode switch (not handled by the
	 * screen) recreates it: it still shows its rows, and closing it pops them once.
	 */
	private static <T extends Activity> void recreateKeepsRows(Class<T> type, Intent intent, ExtendedResultSet rows) {
		// Unlike start(), this does not idle the main looper before recreating.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		// recreate() destroys the instance and builds a new one from its saved state; screen.get()
		// then returns the new activity.
		screen.recreate();
		assertFalse(type.getSimpleName(), screen.get().isFinishing());
		// assertSame requires the very object the test launched with, not an equal copy.
		assertSame(type.getSimpleName(), rows, DataFixture.app().peekResultSet());
		screen.get().finish();
		// The full pause, stop, destroy sequence runs after finish(), so the cold-restart flag is
		// read only once the screen is gone.
		screen.pause().stop().destroy();
		assertTrue(type.getSimpleName(), DataFixture.app().isColdRestart());
	}

	@Test
	public void recreatedChartsKeepTheirRows() throws Exception {
		// The pie screen is among those recreated here, so the same media info provider as in the
		// pie test is set.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
		ExtendedResultSet chart = channel(10);
		// Each start is followed by taking its intent off the host's shadow, so the next
		// getNextStartedActivity returns the next screen's intent.
		RenderChannelChartActivity.start(host, "Sales", chart);
		recreateKeepsRows(RenderChannelChartActivity.class, shadowOf(host).getNextStartedActivity(), chart);
		ExtendedResultSet pies = channel(11);
		RenderChannelPieViewActivity.start(host, "Sales", pies);
		recreateKeepsRows(RenderChannelPieViewActivity.class, shadowOf(host).getNextStartedActivity(), pies);
		// One row per city, with quantity, amount, row count and city in that column order.
		ExtendedResultSet bubbles = rows("SELECT SUM(qty) AS qty, SUM(amount) AS amount, COUNT(*) AS n, city FROM sales GROUP BY city ORDER BY city");
		RenderChannelBubblesActivity.start(host, "Sales", bubbles);
		recreateKeepsRows(RenderChannelBubblesActivity.class, shadowOf(host).getNextStartedActivity(), bubbles);
		assertEquals(errors().toString(), 0, errors().size());
	}

	/** Rows grouped by region then city, as a grouped channel marks its leading columns. */
	private static ResultTree grouped(boolean keepJsonHeader) throws Exception {
		// The rows come ordered by region, then city, so each group's rows are contiguous when the
		// tree is built from them.
		ExtendedResultSet rs = rows("SELECT region, city, SUM(amount) AS amount, SUM(qty) AS qty FROM sales GROUP BY region, city ORDER BY region, city");
		ColumnMetadata meta = rs.getMetaInfo();
		// Column 1 is the key, and columns 1 and 2, region and city, are marked as the first and
		// second group levels.
		meta.setKeyColumn(1);
		meta.setGroup(1, 1);
		meta.setGroup(2, 2);
		return rs.query(null, keepJsonHeader);
	}

	@Test
	public void treeMapDrawsTheGroups() throws Exception {
		RenderChannelTreeMapActivity.launch(host, "Sales", grouped(false));
		Activity activity = start(RenderChannelTreeMapActivity.class, shadowOf(host).getNextStartedActivity());
		// Looked up before the first draw and kept; the touch events below are sent to this view.
		View map = find(activity.getWindow().getDecorView(), "TreeMapView");
		draw(activity.getWindow().getDecorView());
		assertEquals(errors().toString(), 0, errors().size());

		// a tap enters a region, the next one opens the rows of a city
		for (int i = 0; i < 2; i++) {
			// Only an ACTION_UP is sent, at a point near the top-left of the 480x800 layout, and
			// the window is drawn again after each tap so the next tap hits the new level's tiles.
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 60, 0));
			draw(activity.getWindow().getDecorView());
		}
		// After the second tap the tree map has opened the plain rows screen from its own
		// activity, not from the host.
		Intent rows = shadowOf(activity).getNextStartedActivity();
		assertEquals(RenderResultSetActivityOfResultSet.class.getName(), rows.getComponent().getClassName());
		// The opened rows belong to the single tapped city, so exactly one row remains.
		assertEquals(1, DataFixture.app().peekResultSet().getRowCount());
		assertEquals(errors().toString(), 0, errors().size());
	}

	@Test
	public void catalistPagesTheGroups() throws Exception {
		// Unlike the tree map test, the tree is built with keepJsonHeader true.
		RenderChannelCatalistActivity.start(host, "Sales", grouped(true));
		Activity activity = start(RenderChannelCatalistActivity.class, shadowOf(host).getNextStartedActivity());
		draw(activity.getWindow().getDecorView());

		assertFalse(activity.isFinishing());
		// one page listing the regions
		assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(talverix.android.market.R.id.pager)).getAdapter().getCount());
		// The first ListView in the tree is the page listing the groups.
		ListView groups = (ListView) find(activity.getWindow().getDecorView(), "ListView");
		// Two regions give two list entries.
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals(errors().toString(), 0, errors().size());
	}

	@Test
	public void groupsAfterAnEmptyGroupGetTheirOwnNodes() throws Exception {
		// A sale with a NULL region makes a group with no region value.
		server.runScript("INSERT INTO sales VALUES (5, NULL, 'Lugo', 'Tea', 1, 2.00)");
		// NULLS FIRST places the null-region group first, ahead of the named regions.
		ExtendedResultSet rs = rows("SELECT region, city, SUM(amount) AS amount, SUM(qty) AS qty FROM sales GROUP BY region, city ORDER BY region NULLS FIRST, city");
		ColumnMetadata meta = rs.getMetaInfo();
		meta.setKeyColumn(1);
		meta.setGroup(1, 1);
		meta.setGroup(2, 2);

		// the rows without a region, then Centre and East
		assertEquals(3, rs.query(null, false).getTree().getChildCount());
	}

	@Test
	public void mapShowsAGeometry() throws Exception {
		RenderChannelMapActivity.launchWithGeometry(host, "Madrid", new Point2(40.416775, -3.70379));
		RenderChannelMapActivity activity = start(RenderChannelMapActivity.class, shadowOf(host).getNextStartedActivity());
		// The view is found by its simple name; the cast requires that view to be a MapView.
		com.google.android.maps.MapView map = (com.google.android.maps.MapView) find(activity.getWindow().getDecorView(), "GeometryMapView");
		draw(activity.getWindow().getDecorView());

		assertFalse(activity.isFinishing());
		// A non-empty overlay list shows that the geometry was added over the map.
		assertFalse("the geometry is drawn over the map", map.getOverlays().isEmpty());
		assertEquals(errors().toString(), 0, errors().size());
	}

	@Test
	public void mapBoxSpansOnlyThePlacedRows() throws Exception {
		// a shop not placed yet
		server.runScript("INSERT INTO place VALUES (5, 'New shop', NULL)");
		// Box 12 is fetched for the place table, which now has one row with a NULL geometry.
		GeometricRows places = new GeometricRows(null, new SoapServerClient(DataFixture.app()).getPortalChannel(1, 12, "place", false).getResult());

		// size() counts every row, the unplaced shop too, while the bounds below come only from
		// rows with a geometry.
		assertEquals(5, places.size());
		// from Valencia to Barcelona, from the Madrid area's west edge to Barcelona
		assertEquals(39469900, places.getMinLat());
		assertEquals(41385100, places.getMaxLat());
		assertEquals(-3900000, places.getMinLng());
		assertEquals(2173400, places.getMaxLng());
	}

	@Test
	public void bubblesDrawTheRows() throws Exception {
		// x, y, radius and label of each bubble
		RenderChannelBubblesActivity.start(host, "Sales",
				rows("SELECT SUM(qty) AS qty, SUM(amount) AS amount, COUNT(*) AS n, city FROM sales GROUP BY city ORDER BY city"));
		Activity activity = start(RenderChannelBubblesActivity.class, shadowOf(host).getNextStartedActivity());
		draw(activity.getWindow().getDecorView());

		// The test passes if the screen stays open and no error is logged while drawing the
		// bubbles.
		assertFalse(activity.isFinishing());
		assertEquals(errors().toString(), 0, errors().size());
	}
}
