/*
 * Checks MapTasksActivity as reached from the calendar's day menu with the maps library declared.
 * The data is the calendar test's data plus two more visits, all given coordinates and durations.
 * A directions server started for each test answers the route request through
 * ShadowGoogleMapsConnectionOperator. The map's overlays are then read directly, with index 0 the
 * route and index 1 the visit markers. Native graphics mode lets marker bitmaps be decoded and
 * their pixels compared.
 */
package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.stub.directions.ShadowGoogleMapsConnectionOperator;
import talverix.stub.directions.StandInDirectionsServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar's day menu opens the day's visits on a map: a marker per visit, the route
 * through them fetched from the directions service (the stand-in) and drawn, its legs in the
 * route info. Tapping a visit shows its status and estimated duration as the calendar does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleMapsConnectionOperator.class, instrumentedPackages = "org.apache.http.impl.conn")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTasksActivityTest {

	/**
	 * Started in setUp and stopped in tearDown; the error test stops it early so the route request
	 * fails.
	 */
	private StandInDirectionsServer directions;

	@Before
	public void setUp() throws Exception {
		// the calendar's day: user U1, customer C1, one visit today at 10:00
		new CalendarActivityTest().setUp();
		// Visit 1 at 10:00 gets coordinates and an assign_time of 30, later shown as Estimated :
		// 00:30.
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_assign SET gps_lat = 40.4168, gps_lon = -3.7038, assign_time = '30'");
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 11);
		at.set(Calendar.MINUTE, 0);
		// Visits 2 at 11:00 and 3 at 12:00 make a three-stop day in time order, so markers and
		// route points run 1, 2, 3.
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 2, "assign_customer", "C2",
				"task_code", "T1", "assign_date", at.getTimeInMillis(), "assign_state", 1, "assign_progress", 0, "gps_lat", 40.4253,
				"gps_lon", -3.6902, "assign_time", "45");
		at.set(Calendar.HOUR_OF_DAY, 12);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 3, "assign_customer", "C3",
				"task_code", "T1", "assign_date", at.getTimeInMillis(), "assign_state", 1, "assign_progress", 0, "gps_lat", 40.4381,
				"gps_lon", -3.6794, "assign_time", "20");
		// Label texts that appear in the route info and visit dialogs, such as Distance : and
		// Estimated :.
		AppsFixture.labels("map_task_distance", "Distance", "map_task_driving_time", "Driving", "map_task_estimated_duration", "Estimated");
		directions = StandInDirectionsServer.start();
	}

	@After
	public void tearDown() throws Exception {
		directions.stop();
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As the user gets there: dashboard, calendar, day menu "map" (with the maps library installed). */
	private static MapTasksActivity openDayMap() {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_sfa_button).performClick();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		// Declaring the maps shared library makes menu id 10 open MapTasksActivity rather than the
		// navigation-app branch.
		shadowOf(calendar.getPackageManager()).addSystemSharedLibraryName("com.google.android.maps");
		shadowOf(calendar).clickMenuItem(10);
		MapTasksActivity map = Robolectric.buildActivity(MapTasksActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
		idle();
		return map;
	}

	private static MapView mapView(Activity a) {
		// The map view is the content view's first child.
		return (MapView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Appends the text of every TextView in the tree to out, depth first and in child order.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	@Test
	public void visitsAreMarkedAndTheRouteThroughThemIsDrawnWithItsLegs() {
		MapTasksActivity map = openDayMap();
		List<Overlay> overlays = mapView(map).getOverlays();
		MapTasksActivity.TaskOverlay visits = (MapTasksActivity.TaskOverlay) overlays.get(1);
		// One marker per visit. GeoPoint takes microdegrees, so 40.4168, -3.7038 becomes 40416800,
		// -3703800.
		assertEquals(3, visits.size());
		assertEquals(new GeoPoint(40416800, -3703800), visits.getItem(0).getPoint());

		// the stand-in's route runs straight from visit to visit
		MapTasksActivity.RouteOverlay route = (MapTasksActivity.RouteOverlay) overlays.get(0);
		// Three route points, each equal to the marker of the same index.
		assertEquals(3, route.points.size());
		for (int i = 0; i < 3; i++)
			assertEquals(visits.getItem(i).getPoint(), route.points.get(i));

		// Menu id 1 shows the route info dialog, where each leg has a From heading followed by
		// distance and driving-time labels and values. Here the values are 1.49 Km and 00:01 for
		// the first leg and 1.692 Km and 00:01 for the second.
		shadowOf(map).clickMenuItem(1);
		List<String> info = texts(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), new ArrayList<>());
		assertEquals(Arrays.asList("From 1 to 2", "Distance :", "1.49 Km", "Driving :", "00:01", "From 2 to 3", "Distance :", "1.692 Km",
				"Driving :", "00:01"), info.subList(0, 10));
	}

	@Test
	public void tappedVisitShowsTheCalendarsStatusAndItsEstimatedDuration() {
		// completed: green in the calendar (status code 3), while its assign_state is still 1
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_assign SET assign_progress = 100 WHERE assign_number = 1");
		// Only visit 1 is changed; visits 2 and 3 keep their ordinary markers.
		MapTasksActivity map = openDayMap();
		MapView mapView = mapView(map);
		OverlayItem first = ((MapTasksActivity.TaskOverlay) mapView.getOverlays().get(1)).getItem(0);
		Bitmap green = BitmapFactory.decodeResource(map.getResources(), R.drawable.task_marker_green);
		// Comparing one pixel against the same pixel of the green marker resource shows that the
		// marker drawable is the green one.
		assertEquals(green.getPixel(24, 40), ((BitmapDrawable) first.getMarker(0)).getBitmap().getPixel(24, 40));

		// Projects the visit's point to screen pixels and taps 5 px above it, so the touch falls
		// on the marker image.
		Point p = mapView.getProjection().toPixels(first.getPoint(), null);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		idle();
		// First row of the visit dialog: its texts are time, task code and estimated duration, and
		// its first child is the status badge.
		View row = ((ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0)).getChildAt(0);
		List<String> shown = texts(row, new ArrayList<>());
		assertEquals(Arrays.asList("10:00", "T1", "Estimated : 00:30"), shown);
		View badge = ((ViewGroup) row).getChildAt(0);
		// The badge uses the green star background, matching the completed status.
		assertEquals(R.drawable.star_round_border_green, shadowOf(badge.getBackground()).getCreatedFromResId());
	}

	@Test
	public void routeErrorShowsTheErrorDialog() {
		// With the directions server stopped before the map opens, the route fetch fails. An error
		// dialog then shows FetchRouteTask's message as its title, and no route overlay is added.
		directions.stop();
		MapTasksActivity map = openDayMap();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("FetchRouteTask doInBackground: Error fetching route", shadowOf(error).getTitle().toString());
		for (Overlay o : mapView(map).getOverlays())
			assertFalse(o instanceof MapTasksActivity.RouteOverlay);
	}
}
