package talverix.android.hardware.bluetooth.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import talverix.android.hardware.bluetooth.BluetoothConnectionManager;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.service.gps.GpsTrackingService;

import java.io.OutputStream;
import java.util.UUID;

/**
 * A Bluetooth GPS on the connection. Its NMEA sentences go to the GPS observer, whose parser
 * publishes each complete fix (GGA and RMC) under the app's "ext" test provider, and the GPS service
 * takes it from there as the device's location.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsObserverTest.ShadowTestProviders.class)
public class GpsObserverTest {

	/**
	 * Robolectric 4.18.1's ShadowLocationManager leaves the platform's test providers to the location
	 * binder, which does nothing there: this hands them to the shadow's own providers, as the
	 * platform does (a test provider is a provider whose fixes an app sets).
	 */
	@Implements(LocationManager.class)
	public static class ShadowTestProviders extends ShadowLocationManager {

		@Implementation
		protected void addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
				boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerUsage, int accuracy) {
			setProviderEnabled(name, false);
		}

		@Implementation
		protected void setTestProviderEnabled(String name, boolean enabled) {
			setProviderEnabled(name, enabled);
		}

		@Implementation
		protected void setTestProviderLocation(String name, Location location) {
			simulateLocation(name, location);
		}
	}

	private BluetoothConnectionManager connection;
	private OutputStream receiver;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		shadowOf(DataFixture.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
		// as the device list connects a saved GPS device
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:88");
		connection = DataFixture.app().getBluetoothHelper();
		connection.connect(device);
		connection.getMessageHandler().addListener(DeviceClass.GPS.createObserver(DataFixture.app()));
		long end = System.currentTimeMillis() + 5000;
		while (!connection.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(connection.isConnected());
		receiver = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
	}

	@After
	public void tearDown() throws Exception {
		connection.stopService();
		DataFixture.reset();
	}

	@Test
	public void theSentencesOfABluetoothGpsBecomeTheDevicesLocation() throws Exception {
		// a fix (GGA then RMC); the next sentence completes it
		receiver.write(("$GPGGA,101530.00,4123.4000,N,00210.2000,E,1,08,0.9,45.4,M,49.6,M,,*5C\r\n"
				+ "$GPRMC,101530.00,A,4123.4000,N,00210.2000,E,10.0,84.4,171226,,,A*6E\r\n"
				+ "$GPGGA,101531.00,4123.4010,N,00210.2010,E,1,08,0.9,45.4,M,49.6,M,,*5C\r\n"
				+ "$GPRMC,101531.00,A,4123.4010,N,00210.2010,E,10.0,84.4,171226,,,A*6E\r\n").getBytes("US-ASCII"));
		receiver.flush();
		GpsTrackingService gps = DataFixture.app().getCoreService().getGpsService();
		long end = System.currentTimeMillis() + 5000;
		while (gps.getLastLocation() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		Location fix = gps.getLastLocation();
		assertNotNull(fix);
		assertEquals("ext", fix.getProvider());
		assertEquals(41.39, fix.getLatitude(), 1e-6);
		assertEquals(2.17, fix.getLongitude(), 1e-6);
		assertEquals(10 * 1.852 / 3.6, fix.getSpeed(), 1e-3);
		assertEquals(84.4, fix.getBearing(), 1e-3);
	}

	@Test
	public void locationSwitchedOffOutsideTracedModeIsTakenWithoutFailing() throws Exception {
		// the GPS service is not tracing, so only the external GPS's provider is listened to
		((ShadowTestProviders) shadowOf((LocationManager) DataFixture.app().getSystemService(Context.LOCATION_SERVICE)))
				.setProviderEnabled("ext", false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DataFixture.app().getCoreService().getGpsService().getMode());
	}
}
