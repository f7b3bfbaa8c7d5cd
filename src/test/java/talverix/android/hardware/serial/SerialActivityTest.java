/*
 * Drives SerialActivity under Robolectric against a temp file used as the port. Each test fills
 * the port, baud and parity spinners through choose. It then clicks menu item 10, after which the
 * settings row is checked in core_serial_display, and item 13, after which the file holds the test
 * text. The second test saves two ports in turn, then builds a fresh activity to check that the
 * saved settings are shown again.
 */
package talverix.android.hardware.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.market.R;

import java.io.File;
import java.nio.file.Files;

/**
 * The serial display settings are saved in core_serial_display, and "Test" writes the test
 * text to the saved port (here a plain file, opened through the native library's stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SerialActivityTest {

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
	}

	@After
	public void tearDown() throws Exception {
		// Releases the serial port opened by the test write, so the next test starts with no port
		// open.
		SerialPort.release();
		DataFixture.reset();
	}

	@Test
	public void savesThePortSettingsAndWritesTheTestText() throws Exception {
		File port = File.createTempFile("ttyS", "");
		SerialActivity activity = Robolectric.buildActivity(SerialActivity.class).setup().get();
		// Runs what the screen posted during setup before its spinners are touched.
		shadowOf(Looper.getMainLooper()).idle();

		choose(activity, port);

		assertTrue(shadowOf(activity).clickMenuItem(10));
		Cursor c = DataFixture.app().getSecondaryDatabase().rawQuery("SELECT serial_port, serial_baudrate, serial_bit_parity FROM core_serial_display");
		assertTrue(c.moveToFirst());
		assertEquals(port.getPath(), c.getString(0));
		assertEquals(9600, c.getInt(1));
		assertEquals(2, c.getInt(2));
		// Saving keeps a single settings row.
		assertEquals(1, c.getCount());
		c.close();

		assertTrue(shadowOf(activity).clickMenuItem(13));
		// Idles so the write posted to the main looper runs before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("This is a test", new String(Files.readAllBytes(port.toPath()), "US-ASCII"));
	}

	/** The port chosen among the scanned ones, 9600 baud, even parity. */
	@SuppressWarnings("unchecked")
	private static void choose(SerialActivity activity, File port) {
		Spinner ports = (Spinner) activity.findViewById(R.id.serial_port);
		ArrayAdapter<String> found = (ArrayAdapter<String>) ports.getAdapter();
		// A temp file is not among the scanned ports, so its path is added to the spinner's
		// adapter before it is selected.
		found.add(port.getPath());
		ports.setSelection(found.getPosition(port.getPath()));
		Spinner baud = (Spinner) activity.findViewById(R.id.serial_port_baudrate);
		baud.setSelection(((ArrayAdapter<String>) baud.getAdapter()).getPosition("9600"));
		((Spinner) activity.findViewById(R.id.serial_port_parity)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savingAnotherPortMovesTheDisplayAndIsShownOnReopening() throws Exception {
		File first = File.createTempFile("ttyS", "");
		File second = File.createTempFile("ttyS", "");
		SerialActivity activity = Robolectric.buildActivity(SerialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		choose(activity, first);
		assertTrue(shadowOf(activity).clickMenuItem(10));
		assertTrue(shadowOf(activity).clickMenuItem(13));
		shadowOf(Looper.getMainLooper()).idle();

		// saving closes the open port; the next write opens the one now saved
		choose(activity, second);
		assertTrue(shadowOf(activity).clickMenuItem(10));
		assertTrue(shadowOf(activity).clickMenuItem(13));
		shadowOf(Looper.getMainLooper()).idle();
		// The first port got its text before the second save closed it; the second got it
		// afterwards, from the newly opened port.
		assertEquals("This is a test", new String(Files.readAllBytes(first.toPath()), "US-ASCII"));
		assertEquals("This is a test", new String(Files.readAllBytes(second.toPath()), "US-ASCII"));

		// A fresh activity reads the saved row, so its spinners show 9600 and parity position 2.
		SerialActivity again = Robolectric.buildActivity(SerialActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9600", ((Spinner) again.findViewById(R.id.serial_port_baudrate)).getSelectedItem());
		assertEquals(2, ((Spinner) again.findViewById(R.id.serial_port_parity)).getSelectedItemPosition());
	}
}
