/*
 * Traces locations from the navigation app's service, bound in-process under Robolectric. The test
 * places a simulated GPS fix on the location manager and binds the navigation app's service action
 * and package to the service's binder. After applying a GPS policy, it starts
 * TomTomGpsServiceManager and polls until a last location exists. It then checks the provider and
 * latitude of that location and the one stored core_geoposition row. tearDown stops the manager
 * only when a test created one, then idles the looper and pauses before resetting the databases.
 */
package talverix.android.service.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.obsatro.navapp.internals.ApiServiceClient;
import com.obsatro.navui.standin.NavAppStandInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.mainApplication;

import java.util.HashMap;

/**
 * With the navigation app as the location source, the GPS service in traced mode takes
 * the navigation app's current location through the library's location listener and records it
 * as a "tom" position.
 */
@RunWith(RobolectricTestRunner.class)
public class TomTomGpsServiceManagerTest {

	private TomTomGpsServiceManager gps;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
	}

	@After
	public void tearDown() throws Exception {
		// gps is null if the test failed before creating the manager, and then there is nothing to
		// stop.
		if (gps != null) {
			gps.stop();
			// lets the service's writer finish before the databases go
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
		}
		DataFixture.reset();
	}

	@Test
	public void tracesTheNavigationAppsLocation() throws Exception {
		mainApplication app = DataFixture.app();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// the navigation app, which knows where the device is
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.385);
		here.setLongitude(2.173);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The simulated fix becomes the location manager's current location, which the navigation
		// app's service can then report.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		Intent navIntent = new Intent(ApiServiceClient.SERVICE_ACTION).setPackage(ApiServiceClient.SERVICE_PACKAGE);
		NavAppStandInService navApp = Robolectric.setupService(NavAppStandInService.class);
		// Binding the navigation app's intent now returns this service's binder, so the manager's
		// client talks to it in-process.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(navIntent,
				new ComponentName(ApiServiceClient.SERVICE_PACKAGE, NavAppStandInService.class.getName()), navApp.onBind(navIntent));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> policy = new HashMap<String, Object>();
		policy.put("gps_mode", 2);
		policy.put("gps_distance", 0);
		policy.put("gps_interval", 0);
		policy.put("desk_id", 1);
		policy.put("desk_names", new HashMap<Integer, String>());
		policy.put("desk_total", 0);
		app.applyPolicy(activity, policy, null);

		// as GpsTrackingService.create makes it when the navigation app's library is present
		gps = new TomTomGpsServiceManager("gps", app);
		gps.start();
		// Polls for up to 5 seconds, idling the main looper before each 20 ms sleep; a location
		// that never arrives fails the assertNotNull below.
		long end = System.currentTimeMillis() + 5000;
		while (gps.getLastLocation() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		assertNotNull(gps.getLastLocation());
		// The recorded position carries the provider "tom" rather than the simulated fix's GPS
		// provider.
		assertEquals("tom", gps.getLastLocation().getProvider());
		assertEquals(41.385, gps.getLastLocation().getLatitude(), 1e-5);
		// The pause gives the service's writer time to store the row before it is counted.
		Thread.sleep(200);
		// Exactly one "tom" row: a fix recorded twice would give 2.
		assertEquals(1, app.getSecondaryDatabase().getRowCount("core_geoposition", "provider = ?", new String[] { "tom" }));
	}
}
