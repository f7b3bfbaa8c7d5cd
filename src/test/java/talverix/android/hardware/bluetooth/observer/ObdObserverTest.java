package talverix.android.hardware.bluetooth.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.StrictMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.hardware.bluetooth.BluetoothConnectionManager;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.stub.soap.StandInSoapServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * An ELM327 OBD adapter on the Bluetooth connection. Each poll asks for the values whose
 * answers the parsers read, and each answer becomes a row of core_vehicle_obd_telemetry.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdObserverTest {

	/**
	 * Set either by connectObd or directly by the tests that never connect, so that tearDown
	 * always has a helper to stop.
	 */
	private BluetoothConnectionManager connection;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		shadowOf(DataFixture.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
	}

	@After
	public void tearDown() throws Exception {
		connection.stopService();
		DataFixture.reset();
	}

	/**
	 * Shadow socket for the device and UUID that connectObd uses. poll reads what the observer
	 * wrote to it and answer feeds replies into it, so both need connectObd to have run first.
	 */
	private BluetoothSocket socket;

	/** As the device list connects a saved OBD device: the link, then the observer of its class. */
	private ObdObserver connectObd() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:77");
		connection = DataFixture.app().getBluetoothHelper();
		// The observer is created and added after connect is called. The loop below waits up to
		// five seconds for the link before the socket is looked up.
		connection.connect(device);
		ObdObserver obd = (ObdObserver) DeviceClass.OBD.createObserver(DataFixture.app());
		connection.getMessageHandler().addListener(obd);
		long end = System.currentTimeMillis() + 5000;
		while (!connection.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(connection.isConnected());
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		return obd;
	}

	/** One poll of the observer; what it asked the adapter. */
	private String poll(ObdObserver obd) throws Exception {
		// Runs the poll on the test thread, so the commands are already in the socket's output
		// sink when the single read below takes up to 1024 bytes of them.
		new ObdPollTask(obd).run();
		InputStream asked = shadowOf(socket).getOutputStreamSink();
		byte[] buf = new byte[1024];
		int n = asked.read(buf);
		return new String(buf, 0, n, "US-ASCII");
	}

	/** The adapter answers, and the reader stores each answer. */
	private void answer(String replies, int rows) throws Exception {
		OutputStream elm = shadowOf(socket).getInputStreamFeeder();
		elm.write(replies.getBytes("US-ASCII"));
		elm.flush();
		long end = System.currentTimeMillis() + 5000;
		// Loops until the table holds at least the given number of rows or five seconds pass,
		// idling the main looper each turn so work posted there runs. With a target of 0 it
		// returns at once.
		while (rows() < rows && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void pollsTheAdapterAndStoresItsAnswers() throws Exception {
		ObdObserver obd = connectObd();
		String commands = poll(obd);
		assertTrue(commands, commands.contains("010C\r"));
		assertTrue(commands, commands.contains("012F\r"));

		// the adapter answers rpm and fuel level
		answer("41 0C 1A F8\r\r>41 2F 80\r\r>", 2);
		// Worked numbers per the OBD standard: rpm 0x1AF8 = 6904, divided by 4, gives 1726. Fuel
		// 0x80 = 128, times 100/255, gives about 50.2 percent. The newest row by measure_id comes
		// first.
		Cursor c = DataFixture.app().getSecondaryDatabase().rawQuery(
				"SELECT vehicle_rpm, vehicle_fuel_level FROM core_vehicle_obd_telemetry ORDER BY measure_id DESC");
		assertTrue(c.moveToFirst());
		assertEquals(1726, c.getInt(0));
		assertEquals(50.2, c.getDouble(1), 0.1);
		c.close();
	}

	@Test
	public void storesTheVehicleIdentificationNumberAndStopsAskingForIt() throws Exception {
		ObdObserver obd = connectObd();
		assertTrue(poll(obd).contains("0902\r"));

		// the adapter's mode-09 answer
		answer("49 02 01 57 56 57 5A 5A 5A 31 4A 5A 33 57 33 38 36 37 35 32\r\r>", 1);
		Cursor c = DataFixture.app().getSecondaryDatabase().rawQuery("SELECT vehicle_vin FROM core_vehicle_obd_telemetry");
		assertTrue(c.moveToFirst());
		// The expected value is the answer's bytes after the 49 02 header, kept as hex digits with
		// no spaces.
		assertEquals("015756575A5A5A314A5A3357333836373532", c.getString(0));
		c.close();
		// known now: the next poll no longer asks for it
		assertFalse(poll(obd).contains("0902"));
	}

	@Test
	public void theStoredAnswersAreUploadedOnTheSchedule() throws Exception {
		StandInSoapServer server = DataFixture.server();
		try {
			ObdObserver obd = connectObd();
			poll(obd);
			answer("49 02 01 57 56 57 5A 5A 5A 31 4A 5A 33 57 33 38 36 37 35 32\r\r>", 1);
			// With a target of 0 rows this call does not wait, so the loop below waits for the rpm
			// row itself.
			answer("41 0C 1A F8\r\r>", 0);
			long end = System.currentTimeMillis() + 5000;
			while (DataFixture.app().getSecondaryDatabase().getRowCount("core_vehicle_obd_telemetry", "vehicle_rpm = 1726", null) == 0
					&& System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// one row a second: the answers of one second share it
			int stored = rows();

			// the system crons on the policy's interval; the telemetry upload's turn
			runTelemetryUpload(1);

			// After the run, no row is left with measure_uploaded = 0.
			assertEquals(0, DataFixture.app().getSecondaryDatabase().getRowCount("core_vehicle_obd_telemetry", "measure_uploaded = 0", null));
			ResultSet rs = server.getConnection().createStatement().executeQuery(
					"SELECT vehicle_id, MAX(vehicle_rpm), COUNT(*) FROM soap_vehicle_telemetry WHERE user_code = 'demo' GROUP BY vehicle_id");
			assertTrue(rs.next());
			assertEquals("015756575A5A5A314A5A3357333836373532", rs.getString(1));
			assertEquals(1726, rs.getInt(2));
			// Each local row becomes one server row, so the server's count for the vin equals
			// stored.
			assertEquals(stored, rs.getInt(3));
		} finally {
			DataFixture.app().getCoreService().stop();
			server.stop();
		}
	}

	/** Pending rows of two vehicles of the user: the scheduled runs send each vehicle's rows under its own vin. */
	@Test
	public void eachVehiclesRowsAreUploadedUnderItsOwnVin() throws Exception {
		// No link is made in this test; the field is set only so tearDown can stop the helper.
		connection = DataFixture.app().getBluetoothHelper();
		StandInSoapServer server = DataFixture.server();
		try {
			// Worked case: the WVW vin has two rows (1500, 1600) and the VF1 vin has one (3000).
			// The query below therefore expects counts 2 and 1 and maxima 1600 and 3000, with VF1
			// sorting first.
			String[][] measures = { { "WVWZZZ1JZ3W386752", "1500" }, { "VF1BB05CF12345678", "3000" }, { "WVWZZZ1JZ3W386752", "1600" } };
			for (int i = 0; i < measures.length; i++) {
				ContentValues v = new ContentValues();
				v.put("user_code", DataFixture.app().getConnection().getUserCode());
				// Rows one second apart, counted from a fixed base time.
				v.put("measure_time", 1700000000000L + i * 1000L);
				v.put("vehicle_vin", measures[i][0]);
				v.put("vehicle_rpm", Integer.parseInt(measures[i][1]));
				DataFixture.app().getSecondaryDatabase().insertRow("core_vehicle_obd_telemetry", v);
			}
			// Two scheduled runs for rows of two vins; the assertions need every row to have been
			// sent after them.
			runTelemetryUpload(2);

			assertEquals(0, DataFixture.app().getSecondaryDatabase().getRowCount("core_vehicle_obd_telemetry", "measure_uploaded = 0", null));
			ResultSet rs = server.getConnection().createStatement().executeQuery(
					"SELECT vehicle_id, COUNT(*), MAX(vehicle_rpm) FROM soap_vehicle_telemetry WHERE user_code = 'demo' GROUP BY vehicle_id ORDER BY vehicle_id");
			assertTrue(rs.next());
			assertEquals("VF1BB05CF12345678", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			assertEquals(3000, rs.getInt(3));
			assertTrue(rs.next());
			assertEquals("WVWZZZ1JZ3W386752", rs.getString(1));
			assertEquals(2, rs.getInt(2));
			assertEquals(1600, rs.getInt(3));
		} finally {
			DataFixture.app().getCoreService().stop();
			server.stop();
		}
	}

	/** Rows stored, none of them pending: the scheduled run leaves no cursor of the table open. */
	@Test
	public void aRunWithNothingPendingLeavesNoCursorOpen() throws Exception {
		connection = DataFixture.app().getBluetoothHelper();
		List<String> leaked = new ArrayList<String>();
		StrictMode.VmPolicy before = StrictMode.getVmPolicy();
		// The penalty listener runs on the reporting thread through Runnable::run and records each
		// violation message in leaked.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyListener(Runnable::run, violation -> leaked.add(String.valueOf(violation.getMessage()))).build());
		try {
			ContentValues v = new ContentValues();
			v.put("user_code", DataFixture.app().getConnection().getUserCode());
			v.put("measure_time", 1700000000000L);
			// Marked as already uploaded, so the run finds nothing pending.
			v.put("measure_uploaded", 1);
			v.put("vehicle_rpm", 1500);
			DataFixture.app().getSecondaryDatabase().insertRow("core_vehicle_obd_telemetry", v);
			runTelemetryUpload(1);

			// Repeated collection and finalization give any unclosed cursor the chance to be
			// finalized, which is when StrictMode reports a leak.
			for (int i = 0; i < 10; i++) {
				System.gc();
				System.runFinalization();
			}
			for (String leak : leaked) {
				// Only leaks that name this table fail the test.
				assertFalse(leak, leak.contains("core_vehicle_obd_telemetry"));
			}
		} finally {
			// Restores the earlier VM policy so later tests run without the leak listener.
			StrictMode.setVmPolicy(before);
			DataFixture.app().getCoreService().stop();
		}
	}

	/** Starts the core services on a policy, as after a login, and runs the telemetry upload's scheduled turn that many times. */
	private static void runTelemetryUpload(int runs) throws Exception {
		HashMap<String, Object> policy = new HashMap<String, Object>();
		policy.put("mobile_cron_interval", 60);
		policy.put("desk_id", 1);
		policy.put("desk_names", new HashMap<Integer, String>());
		policy.put("desk_total", 0);
		// applyPolicy takes an Activity, so a Robolectric one is built. The policy map carries the
		// cron interval and desk entries given here.
		DataFixture.app().applyPolicy(Robolectric.buildActivity(Activity.class).setup().get(), policy, null);
		DataFixture.app().getCoreService().start(false);
		for (int run = 0; run < runs; run++) {
			// Runs the task found under the table name directly, instead of waiting for the cron
			// interval.
			DataFixture.app().getCoreService().getCronService().getSysCron().findTask("core_vehicle_obd_telemetry").run();
		}
	}

	private static int rows() {
		// Counts every row of the table, uploaded or not.
		return DataFixture.app().getSecondaryDatabase().getRowCount("core_vehicle_obd_telemetry");
	}
}
