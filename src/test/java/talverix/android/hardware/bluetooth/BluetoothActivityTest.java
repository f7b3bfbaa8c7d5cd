/*
 * Tests of the Bluetooth screen, BluetoothActivity with its DeviceListFragment, run against
 * Robolectric's shadow adapter, devices and sockets. Devices are saved in the core table
 * core_bluetooth_devices, either through the paired list's edit dialog or by direct inserts. They
 * are connected from the saved list's long-press menu, from the discovery dialog, or by a message
 * to BluetoothService. The test then feeds bytes into the shadow socket's input and polls until a
 * DATA_READ broadcast or a dump file shows them. Reading happens off the main thread, so the waits
 * sleep in a loop and idle the main looper to deliver what gets posted there.
 */
package talverix.android.hardware.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.hardware.bluetooth.observer.DeviceClass;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.mainApplication;
import talverix.android.market.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A paired device is picked and saved with its class, then connected from the saved list; the
 * bytes it sends reach the observer of that class (a barcode scanner: the DATA_READ broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {

	/**
	 * Serves both as the remote device's address and in the saved rows, so lookups by address find
	 * the same device.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Before
	public void setUp() throws Exception {
		// Gives each test clean data; the argument to connect is passed as it stands.
		DataFixture.reset();
		DataFixture.connect(8089);
		// Granted on the application, so the screen and the service may connect and scan.
		shadowOf(DataFixture.app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
	}

	@After
	public void tearDown() throws Exception {
		// Stopping the connection service keeps a connected device and its reading from running on
		// into the next test.
		DataFixture.app().getBluetoothHelper().stopService();
		DataFixture.reset();
	}

	@Test
	public void savesAPairedScannerConnectsItAndBroadcastsWhatItReads() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Bluetooth is on, so the screen does not ask the user to enable it.
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("SCAN-1");
		// The only bonded device, so it is row 0 of the paired list.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		final List<String> read = new ArrayList<String>();
		// Collects the code carried by each DATA_READ broadcast; the test thread polls this list.
		DataFixture.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read.add(intent.getStringExtra("EXTRA_DATA_READ"));
			}
		}, new IntentFilter("talverix.android.hardware.barcode.DATA_READ"));

		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		// The activity adds the fragment under this tag.
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);

		// pick the paired device, make it a scanner and save it
		ListView paired = (ListView) fragment.getView().findViewById(R.id.paired_devices);
		// Without this call Robolectric builds no list items, so the click below would find no
		// row.
		shadowOf(paired).populateItems();
		paired.performItemClick(null, 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		Spinner type = find(edit.getWindow().getDecorView(), Spinner.class);
		// The spinner is set by the enum's ordinal, so its entries must follow DeviceClass's
		// order.
		type.setSelection(DeviceClass.SCANNER.ordinal());
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The save is posted, and idling runs it before the database is read.
		shadowOf(Looper.getMainLooper()).idle();

		// One row is expected, holding the device's name, its address and the SCANNER code as its
		// type.
		Cursor c = DatabaseManager.getCoreInstance(activity).rawQuery("SELECT bt_name, bt_address, bt_type FROM core_bluetooth_devices");
		assertTrue(c.moveToFirst());
		assertEquals("SCAN-1", c.getString(0));
		assertEquals(ADDRESS, c.getString(1));
		assertEquals(DeviceClass.SCANNER.getCode(), c.getInt(2));
		c.close();

		// long press on the saved device: Connect
		fragment.savedDevicesList.getOnItemLongClickListener().onItemLongClick(fragment.savedDevicesList, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		BluetoothConnectionManager connection = DataFixture.app().getBluetoothHelper();
		waitUntil(connection);

		// the scanner sends a code
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		OutputStream scanner = shadowOf(socket).getInputStreamFeeder();
		scanner.write("4006381333931".getBytes("US-ASCII"));
		scanner.flush();
		// Polls for up to 5 seconds. Each pass idles the main looper, so a broadcast posted by the
		// reading thread is delivered.
		long end = System.currentTimeMillis() + 5000;
		while (read.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A single broadcast carries the whole code, not pieces of it.
		assertEquals("[4006381333931]", read.toString());
		// The fragment's status text shows the connected device's address.
		assertTrue(fragment.connectedDeviceText.getText().toString().contains(ADDRESS));
	}

	@Test
	public void aPairedDeviceIsSavedWithItsOwnBluetoothClass() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("KBD-1");
		// a keyboard: major class peripheral
		shadowOf(device).setBluetoothClass(new BluetoothClass(0x0540));
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);

		ListView paired = (ListView) fragment.getView().findViewById(R.id.paired_devices);
		shadowOf(paired).populateItems();
		paired.performItemClick(null, 0, 0);
		// Saved without any change in the dialog, so the type must come from the device's
		// Bluetooth class rather than from a choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Exactly one row must have that address with the PERIPHERAL type.
		assertEquals(1, DatabaseManager.getCoreInstance(activity).getRowCount("core_bluetooth_devices", "bt_address = ? AND bt_type = ?",
				new String[] { ADDRESS, String.valueOf(DeviceClass.PERIPHERAL.getCode()) }));
	}

	@Test
	public void aTestToFileDeviceHasWhatItSendsDumpedToAFile() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		ContentValues v = new ContentValues();
		v.put("bt_name", "probe");
		v.put("bt_device_name", "PROBE");
		v.put("bt_address", ADDRESS);
		v.put("bt_is_default", 0);
		// The device is inserted directly with the TEST_TO_FILE class, bypassing the edit dialog.
		v.put("bt_type", DeviceClass.TEST_TO_FILE.getCode());
		DatabaseManager.getCoreInstance(DataFixture.app()).insert("core_bluetooth_devices", v);
		// The file where the test expects the received bytes.
		File dump = new File(new File(Environment.getExternalStorageDirectory(), mainApplication.getAppPackage()), "bt_dump.dat");
		// the app's folder, as the app's start makes it on a device with mounted storage
		dump.getParentFile().mkdirs();
		// Deleted so the length check below starts from zero rather than from an earlier run's
		// bytes.
		dump.delete();

		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);
		// Row 0 of the saved list is this device, and item 0 connects it.
		fragment.savedDevicesList.getOnItemLongClickListener().onItemLongClick(fragment.savedDevicesList, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(DataFixture.app().getBluetoothHelper());

		// Includes 0 and 0xFF, so bytes that are not text must arrive unchanged.
		byte[] sent = { 1, 2, 'A', 0, (byte) 0xFF };
		OutputStream probe = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
		probe.write(sent);
		probe.flush();
		long end = System.currentTimeMillis() + 5000;
		// Waits until the file holds at least the 5 bytes sent, or until 5 seconds pass.
		while (dump.length() < sent.length && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The file must hold exactly those bytes, in order and with nothing more.
		assertArrayEquals(sent, Files.readAllBytes(dump.toPath()));
	}

	@Test
	public void aDeviceFoundByTheScanIsConnected() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName("NEW-1");
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();

		// menu "Scan devices": the dialog lists what discovery finds
		assertTrue(shadowOf(activity).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		// Starting the scan must have started discovery on the adapter.
		assertTrue(adapter.isDiscovering());
		// Sends the broadcast the system gives for a found device, so the dialog's receiver lists
		// it.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog scan = ShadowAlertDialog.getLatestAlertDialog();
		ListView found = find(scan.getWindow().getDecorView(), ListView.class);
		// One device found gives one entry.
		assertEquals(1, found.getAdapter().getCount());

		// Picking the entry connects the device, and the static getDeviceAddress then reports its
		// address.
		found.performItemClick(null, 0, 0);
		waitUntil(DataFixture.app().getBluetoothHelper());
		assertEquals(ADDRESS, BluetoothConnectionManager.getDeviceAddress());
	}

	@Test
	public void refusingToTurnBluetoothOnLeavesTheScreen() throws Exception {
		// With Bluetooth off, the screen asks for it to be enabled by an intent started for a
		// result.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// the system's answer to the fragment's request
		fragment.onActivityResult(2, android.app.Activity.RESULT_CANCELED, null);
		// Cancelling that request closes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedScreenHoldsOneDeviceList() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// recreate destroys the activity and builds it again from its saved state.
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().recreate().get();
		// A single child under the content view shows that the restored fragment is not added a
		// second time.
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
	}

	/**
	 * Inserts a saved SCANNER row, using the name both as the user's name and as the device name.
	 */
	private static void saved(String name, String address, int isDefault) {
		ContentValues v = new ContentValues();
		v.put("bt_name", name);
		v.put("bt_device_name", name);
		v.put("bt_address", address);
		v.put("bt_is_default", isDefault);
		v.put("bt_type", DeviceClass.SCANNER.getCode());
		DatabaseManager.getCoreInstance(DataFixture.app()).insert("core_bluetooth_devices", v);
	}

	@Test
	public void makingASavedDeviceTheDefaultClearsTheOtherAndDeleteRemovesOne() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// belt starts as the default device and dock does not.
		saved("belt", ADDRESS, 1);
		saved("dock", "00:11:22:33:44:56", 0);
		BluetoothActivity activity = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
		DeviceListFragment fragment = (DeviceListFragment) activity.getFragmentManager().findFragmentByTag(DeviceListFragment.DEVICE_LIST_TAG);

		// long press on the second: Edit, tick "Default device"
		fragment.savedDevicesList.getOnItemLongClickListener().onItemLongClick(fragment.savedDevicesList, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's first CheckBox is the default flag.
		find(edit.getWindow().getDecorView(), CheckBox.class).setChecked(true);
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatabaseManager core = DatabaseManager.getCoreInstance(activity);
		// One default remains, and it is dock, so marking a new default cleared belt.
		assertEquals(1, core.getRowCount("core_bluetooth_devices", "bt_is_default = 1", null));
		assertEquals(1, core.getRowCount("core_bluetooth_devices", "bt_is_default = 1 AND bt_name = ?", new String[] { "dock" }));

		// long press on the first: Delete
		fragment.savedDevicesList.getOnItemLongClickListener().onItemLongClick(fragment.savedDevicesList, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, core.getRowCount("core_bluetooth_devices", "bt_name = ?", new String[] { "belt" }));
		// The list now shows the one device that is left.
		assertEquals(1, fragment.savedDevicesList.getAdapter().getCount());
	}

	/**
	 * The connection is made on another thread. This sleeps, without idling, until isConnected is
	 * true or 5 seconds pass. It then idles once to deliver whatever was posted along the way.
	 */
	private static void waitUntil(BluetoothConnectionManager connection) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!connection.isConnected() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("connected", connection.isConnected());
	}

	/**
	 * A depth-first search over the view tree that returns the first view of the type, cast, or
	 * null if none is found.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theDefaultDeviceIsConnectedWhenTheAppBindsTheService() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ContentValues v = new ContentValues();
		v.put("bt_name", "belt scanner");
		v.put("bt_device_name", "SCAN-1");
		v.put("bt_address", ADDRESS);
		// Saved as the default device, the one the service is expected to connect once told to.
		v.put("bt_is_default", 1);
		v.put("bt_type", DeviceClass.SCANNER.getCode());
		DatabaseManager.getCoreInstance(DataFixture.app()).insert("core_bluetooth_devices", v);
		final List<String> read = new ArrayList<String>();
		DataFixture.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				read.add(intent.getStringExtra("EXTRA_DATA_READ"));
			}
		}, new IntentFilter("talverix.android.hardware.barcode.DATA_READ"));

		// what the apps launcher does once bound: message 1024
		BluetoothService service = Robolectric.setupService(BluetoothService.class);
		// The message is sent through a Messenger over the service's binder, the way a bound
		// client sends it; both arguments are 0.
		new Messenger(service.onBind(new Intent())).send(Message.obtain(null, 1024, 0, 0));
		// Idling the main looper runs the work that handling the message posted there, before the
		// wait for a connection.
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(DataFixture.app().getBluetoothHelper());

		OutputStream scanner = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
		scanner.write("8412345678905".getBytes("US-ASCII"));
		scanner.flush();
		long end = System.currentTimeMillis() + 5000;
		while (read.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A single broadcast carries the whole code.
		assertEquals("[8412345678905]", read.toString());
	}
}
