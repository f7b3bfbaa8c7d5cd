package talverix.android.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.market.R;

import java.net.ServerSocket;

/**
 * H4: the route screen as a survey's "goto:" link opens it (destination as a Location, origin as
 * fromLat/fromLng). The directions service is not reachable here (all HTTPS goes to a closed local
 * port), so the screen must end its wait and say that no route was found.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRouteActivityTest {

	private String proxyHost;
	private String proxyPort;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		proxyHost = System.getProperty("https.proxyHost");
		proxyPort = System.getProperty("https.proxyPort");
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

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	@Test
	public void routeFromTheHandedOverOriginEndsWithNoRouteWhenTheServiceFails() throws Exception {
		Location to = new Location("examplesoft");
		to.setLatitude(41.4);
		to.setLongitude(2.17);
		Intent intent = new Intent(DataFixture.app(), MapRouteActivity.class);
		intent.putExtra("toLocation", to);
		intent.putExtra("fromLat", 40.42);
		intent.putExtra("fromLng", -3.7);

		MapRouteActivity activity = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
		assertTrue(activity.routeUrl, activity.routeUrl.contains("origin=40.42,-3.7&destination=41.4,2.17"));

		long end = System.currentTimeMillis() + 10000;
		while (activity.progressDialog.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(activity.progressDialog.isShowing());
		assertEquals(activity.getString(R.string.map_no_route), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.mapView.getOverlays().size());
	}
}
