/*
 * Checks that the map opened from the tracker screen draws the open track as one line per pair of
 * consecutive points. The test writes a track-id row and four position rows for track 3 dated now.
 * It declares the maps library, applies a traced-mode policy and starts the core service, which
 * must report track 3 as open. The Map menu's intent is then used to build the map activity, whose
 * view is drawn onto a canvas that records blue lines. These are compared with the projected pixel
 * positions of the points.
 */
package talverix.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.soap.StandInFixture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The open track of today, stored as the tracking service writes it, is drawn on the map that
 * the tracker screen's "Map" action opens: a line from point to point of the track.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingMapActivityTest {

	private static final double[][] TRACK = { { 41.390, 2.170 }, { 41.391, 2.1712 }, { 41.3925, 2.1721 }, { 41.393, 2.173 } };
	/**
	 * The first row is the track's start ("ini"). The others mix providers, yet every point is
	 * still expected on the route.
	 */
	private static final String[] PROVIDERS = { "ini", "gps", "network", "gps" };

	private mainApplication app;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		app = DataFixture.app();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws Exception {
		// The test starts the core service itself, so it is stopped here before the fixture reset.
		app.getCoreService().stop();
		DataFixture.reset();
	}

	@Test
	public void theMapOfTheOpenTrackDrawsItsPoints() throws Exception {
		// track 3, started and not ended: its id and its rows
		DatabaseManager db = app.getSecondaryDatabase();
		ContentValues id = new ContentValues();
		// This row, tied to the current connection, is what marks track 3 as started and not
		// ended.
		id.put("connection_uuid", app.getConnection().getConnectionUuid());
		id.put("track_id", 3);
		db.insertRow("core_geotrack_id", id);
		// user_time is now, so the track belongs to today.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (int i = 0; i < TRACK.length; i++) {
			ContentValues v = new ContentValues();
			v.put("user_code", app.getConnection().getUserCode());
			v.put("location_time", System.currentTimeMillis());
			v.put("track_id", 3);
			v.put("provider", PROVIDERS[i]);
			v.put("user_latitude", TRACK[i][0]);
			v.put("user_longitude", TRACK[i][1]);
			v.put("user_altitude", 0);
			v.put("user_accuracy", 8);
			v.put("user_speed", 0);
			v.put("user_bearing", 0);
			v.put("user_distance", 0);
			v.put("user_time", now);
			db.insertRow("core_geoposition", v);
		}
		// a device with the maps library; traced mode, in which the service reopens the track
		StandInFixture.mapsLibrary(app);
		LocationTrackerActivity tracker = Robolectric.buildActivity(LocationTrackerActivity.class).setup().get();
		HashMap<String, Object> policy = new HashMap<String, Object>();
		policy.put("gps_mode", 2);
		policy.put("desk_id", 1);
		policy.put("desk_names", new HashMap<Integer, String>());
		policy.put("desk_total", 0);
		app.applyPolicy(tracker, policy, null);
		app.getCoreService().start(false);
		assertEquals(3, app.getCoreService().getGpsService().getTrackId());

		// Menu item 10 is the "Map" action; it only queues an activity intent, which is read back
		// on the next line.
		assertTrue(shadowOf(tracker).clickMenuItem(10));
		Intent intent = shadowOf(tracker).getNextStartedActivity();
		assertNotNull(intent);
		// visible() attaches and lays out the window, so the map view has a size and a projection
		// when drawn.
		TrackingMapActivity map = Robolectric.buildActivity(TrackingMapActivity.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView view = (MapView) ((TrackMapFragment) map.getFragmentManager().findFragmentById(android.R.id.content)).getView();

		final List<String> lines = new ArrayList<String>();
		// Bitmap.createBitmap rejects a zero width or height, so each side is at least 1. The
		// canvas subclass records line calls instead of painting.
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
				// the route's lines (the map's own grid is grey)
				if ((paint.getColor() & 0xFFFFFF) == 0x0000FF) {
					lines.add((int) x1 + "," + (int) y1 + "-" + (int) x2 + "," + (int) y2);
				}
			}
		});

		List<String> expected = new ArrayList<String>();
		for (int i = 1; i < TRACK.length; i++) {
			// Degrees become integer microdegrees by truncation, e.g. 41.390 gives 41390000. Four
			// points give three expected segments.
			Point a = view.getProjection().toPixels(new GeoPoint((int) (TRACK[i - 1][0] * 1E6), (int) (TRACK[i - 1][1] * 1E6)), null);
			Point b = view.getProjection().toPixels(new GeoPoint((int) (TRACK[i][0] * 1E6), (int) (TRACK[i][1] * 1E6)), null);
			expected.add(a.x + "," + a.y + "-" + b.x + "," + b.y);
		}
		// drawn in the shadow pass and again in the normal one
		List<String> twice = new ArrayList<String>(expected);
		twice.addAll(expected);
		assertEquals(twice, lines);
	}
}
