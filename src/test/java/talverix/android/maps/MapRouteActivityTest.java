/*
 * Tests that open MapRouteActivity by intent, wait for its route request to end, and check the
 * toast, title, map overlays, menu actions and steps dialog. setUp points the HTTPS proxy
 * properties at a local port that has already been closed again, and tearDown puts back the
 * earlier values so later tests see the JVM's own settings. awaitRoute polls the progress dialog
 * while idling the main looper, which delivers what the request posts back to the screen. Three
 * tests start the screen through MapRouteActivity.startRoute, then capture the intent it started
 * from a plain activity and build the screen from it.
 */
package talverix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.market.R;
import talverix.stub.directions.StandInDirectionsServer;

import java.net.ServerSocket;

/**
 * The route screen as a survey's "goto:" link opens it (destination as a Location, origin as
 * fromLat/fromLng). The directions service is not reachable there (all HTTPS goes to a closed local
 * port and no directions stand-in runs), so the screen must end its wait and say that no route was
 * found. Opened with two Locations (MapRouteActivity.startRoute), it draws the route that the
 * directions stand-in computes and shows its totals and steps.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRouteActivityTest {

	/**
	 * Proxy settings found before the test, or null when unset; tearDown restores or clears them
	 * from these fields.
	 */
	private String proxyHost;
	private String proxyPort;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		proxyHost = System.getProperty("https.proxyHost");
		proxyPort = System.getProperty("https.proxyPort");
		// Binding port 0 takes a free port from the system. Closing it right after leaves a port
		// with nothing listening, so HTTPS through this proxy fails to connect.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
	}

	@After
	public void tearDown() throws Exception {
		restore("https.proxyHost", proxyHost);
		restore("https.proxyPort", proxyPort);
		DataFixture.reset();
	}

	/**
	 * System.setProperty rejects a null value, so a property that was unset is cleared instead.
	 */
	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	public void routeFromTheHandedOverOriginEndsWithNoRouteWhenTheServiceFails() throws Exception {
		// The destination goes as a Location extra and the origin as two double extras.
		Location to = new Location("examplesoft");
		to.setLatitude(41.4);
		to.setLongitude(2.17);
		Intent intent = new Intent(DataFixture.app(), MapRouteActivity.class);
		intent.putExtra("toLocation", to);
		intent.putExtra("fromLat", 40.42);
		intent.putExtra("fromLng", -3.7);

		MapRouteActivity activity = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
		// The request URL gives origin then destination as lat,lng pairs; for example, fromLat
		// 40.42 and fromLng -3.7 give origin=40.42,-3.7. The URL itself is the failure message.
		assertTrue(activity.routeUrl, activity.routeUrl.contains("origin=40.42,-3.7&destination=41.4,2.17"));

		awaitRoute(activity);
		// With the request failing, the screen must show the no-route toast and add no overlay.
		assertEquals(activity.getString(R.string.map_no_route), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.mapView.getOverlays().size());
	}

	/** With no route found, the route info button shows nothing. */
	@Test
	public void routeInfoWithoutARouteShowsNothing() throws Exception {
		Activity src = Robolectric.buildActivity(Activity.class).setup().get();
		// startRoute starts an activity from src; the intent it started is captured and used to
		// build the route screen.
		MapRouteActivity.startRoute(src, location(40.42, -3.7), location(41.4, 2.17));
		MapRouteActivity activity = Robolectric.buildActivity(MapRouteActivity.class, shadowOf(src).getNextStartedActivity()).setup().get();
		awaitRoute(activity);

		// With no route, menu item 1 must leave the map without overlays.
		shadowOf(activity).clickMenuItem(1);
		assertEquals(0, activity.mapView.getOverlays().size());
	}

	@Test
	public void routeBetweenTwoPlacesIsDrawnWithItsDistanceAndTime() throws Exception {
		// The directions server is stopped in finally, so a failed assertion does not leave it
		// running.
		StandInDirectionsServer directions = StandInDirectionsServer.start();
		try {
			Activity src = Robolectric.buildActivity(Activity.class).setup().get();
			MapRouteActivity.startRoute(src, location(40.42, -3.7), location(41.4, 2.17));
			MapRouteActivity activity = Robolectric.buildActivity(MapRouteActivity.class, shadowOf(src).getNextStartedActivity()).setup().get();
			awaitRoute(activity);

			// The title joins the route's total distance and duration, as read from the directions
			// response.
			assertEquals("505 km, 8 hours 25 mins", activity.getTitle().toString());
			assertTrue(activity.mapView.getOverlays().get(0) instanceof MapRouteActivity.RouteOverlay);
			shadowOf(activity).clickMenuItem(1);
			ListView steps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
			// Menu item 1 opens a dialog whose list holds 51 rows here. In the first row, the
			// second child is that row's distance.
			assertEquals(51, steps.getAdapter().getCount());
			TextView distance = (TextView) ((ViewGroup) steps.getAdapter().getView(0, null, steps)).getChildAt(1);
			assertEquals("10.0 km", distance.getText().toString());
		} finally {
			directions.stop();
		}
	}

	@Test
	public void theNavigatorMenuOffersTheMapsAppTheRoute() throws Exception {
		// a maps app that takes navigation links
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new ActivityInfo();
		maps.activityInfo.packageName = "com.google.android.apps.maps";
		maps.activityInfo.name = "com.google.android.maps.MapsActivity";
		// Registering the maps activity for a google.navigation intent makes package manager
		// queries for such intents find it.
		shadowOf(DataFixture.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:0,0?")), maps);
		Activity src = Robolectric.buildActivity(Activity.class).setup().get();
		MapRouteActivity.startRoute(src, location(40.42, -3.7), location(41.4, 2.17));
		MapRouteActivity activity = Robolectric.buildActivity(MapRouteActivity.class, shadowOf(src).getNextStartedActivity()).setup().get();
		awaitRoute(activity);

		// clickMenuItem returns whether the item was handled. The started intent must be a chooser
		// wrapping a link addressed to the maps package.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.google.android.apps.maps", target.getPackage());
		// saddr and daddr carry the origin and destination as lat,lng, in the same order as
		// startRoute's arguments.
		assertEquals("http://maps.google.com/maps?saddr=40.42,-3.7&daddr=41.4,2.17", target.getDataString());
	}

	private static Location location(double lat, double lng) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	private static void awaitRoute(MapRouteActivity activity) throws InterruptedException {
		// Waits at most ten seconds, idling the main looper every 20 ms so posted callbacks can
		// dismiss the dialog.
		long end = System.currentTimeMillis() + 10000;
		while (activity.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the dialog is still showing once the ten seconds have run out.
		assertFalse(activity.progressDialog.isShowing());
	}
}
