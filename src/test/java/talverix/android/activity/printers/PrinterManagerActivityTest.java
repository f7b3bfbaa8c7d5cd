/*
 * Drives PrinterManagerActivity under Robolectric against the core printer tables of DataFixture.
 * Each test gets a fresh LpdStandIn on a port the system picks. Printers are inserted straight
 * into core_printers_wifi, core_printers_bt or core_printers_usb, and print requests arrive as
 * intents carrying file_name or files_name and num_copies. Printing runs in the background, so
 * tests poll the LPD's job list, a Bluetooth socket's output sink or ShadowPrinterConnection's
 * transfers, and idle the main looper so posted results run.
 * ShadowPausedAsyncTask.overrideExecutor chooses whether tasks run inline, on threads or are
 * queued for the test. The USB and discovery shadows are switched on per test through @Config.
 */
package talverix.android.activity.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import talverix.android.activity.printers.manager.BluetoothDiscoveryFragment;
import talverix.android.activity.printers.manager.NetworkDiscoveryFragment;
import talverix.android.activity.printers.manager.SavedPrinterListFragment;
import talverix.android.activity.printers.manager.UsbDiscoveryFragment;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.market.R;
import talverix.android.util.print.LpdStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Printers kept in the core tables, a test page on a Wi-Fi (LPR) printer, and a file that another
 * screen hands over, printed on the LPD stand-in; USB printers through Robolectric's USB shadows, and the
 * network discovery of an LPD on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterManagerActivityTest {

	/**
	 * Replaced by listenOn515 in the discovery tests, so tearDown closes whichever server is
	 * current.
	 */
	private LpdStandIn lpd;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		// Port 0 lets the system pick a free port, which getPort reports. The third argument is
		// true only for the raw printer in aDirectPrinterGetsTheTestPageRaw.
		lpd = new LpdStandIn(0, null, false);
		lpd.start();
	}

	@After
	public void tearDown() throws Exception {
		// Closed before reset, so its socket is released even if reset throws.
		lpd.close();
		DataFixture.reset();
	}

	private static DatabaseManager core() {
		return DatabaseManager.getCoreInstance(DataFixture.app());
	}

	private static void wifiPrinter(String name, int port, boolean isDefault) {
		ContentValues v = new ContentValues();
		v.put("printer_name", name);
		v.put("printer_host", "127.0.0.1");
		v.put("printer_port", port);
		v.put("printer_queue", "lp");
		v.put("printer_is_default", isDefault ? 1 : 0);
		core().insert("core_printers_wifi", v);
	}

	private static File file(String text) throws Exception {
		File f = File.createTempFile("ticket", ".txt");
		FileOutputStream out = new FileOutputStream(f);
		// Written in ISO-8859-1, the charset the tests use to decode job data, so bytes compare
		// one for one.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
		return f;
	}

	/** The print tasks run in the background: wait for the stand-in's jobs, then for the posted results. */
	private List<LpdStandIn.Job> waitForJobs(int count) throws Exception {
		// Polls every 20 ms for up to 10 s. It returns even with fewer jobs, so the caller's size
		// assert reports the shortfall.
		long end = System.currentTimeMillis() + 10000;
		while (lpd.getJobs().size() < count && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// The short pause lets the worker post its result before idle runs it; without it,
		// isFinishing could still be false.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return lpd.getJobs();
	}

	private static Intent printIntent(File f, int copies) {
		Intent intent = new Intent("talverix.android.activity.printers.PrinterManagerActivity");
		// Explicit class in the app's package; the copy count travels as an int extra.
		intent.setClassName("talverix.android.market", PrinterManagerActivity.class.getName());
		intent.putExtra("file_name", f.getPath());
		intent.putExtra("num_copies", copies);
		return intent;
	}

	@Test
	public void printsAHandedOverFileOnTheDefaultPrinterOncePerCopy() throws Exception {
		wifiPrinter("office", lpd.getPort(), true);
		File f = file("TICKET 42\r\n");

		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(f, 2)).setup().get();
		// Two copies give two separate jobs, each with the whole file.
		List<LpdStandIn.Job> jobs = waitForJobs(2);

		assertEquals(2, jobs.size());
		for (LpdStandIn.Job job : jobs) {
			assertEquals("lp", job.queue);
			assertEquals("TICKET 42\r\n", new String(job.data, "ISO-8859-1"));
		}
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void theDefaultPrinterIsCheckedWithoutWaitingForAnotherTask() throws Exception {
		wifiPrinter("office", lpd.getPort(), true);
		// as on a device, tasks run on the platform's executors; another screen's task holds the
		// shared serial queue, as a long sync does
		ShadowPausedAsyncTask.overrideExecutor(null);
		final CountDownLatch release = new CountDownLatch(1);
		// Blocks on the latch for up to 20 s and returns true only if it was released in time.
		AsyncTask<Void, Void, Boolean> other = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return release.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}.execute();

		// setup returns while the other task still holds its executor; only afterwards does the
		// test release it.
		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(file("TICKET 48\r\n"), 1)).setup().get();
		release.countDown();
		// countDown runs only after setup returns, so true means setup did not wait on the other
		// task, which would have timed out after 20 s.
		assertTrue("the check waited for the other task to end", other.get());
		assertEquals(1, waitForJobs(1).size());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void addsAWifiPrinterSetsItDefaultAndPrintsItsTestPage() throws Exception {
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();

		// menu "Add printer": the dialog opens on the Wi-Fi settings
		assertTrue(shadowOf(activity).clickMenuItem(1));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = new ArrayList<EditText>();
		// Collects the settings view's fields in view order; indices 0 to 3 below rely on that
		// order.
		collect(activity.wifiView, fields);
		// name, host, port, queue in the order the settings view shows them
		fields.get(0).setText("front");
		fields.get(1).setText("127.0.0.1");
		fields.get(2).setText(String.valueOf(lpd.getPort()));
		fields.get(3).setText("lp");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = core().rawQuery("SELECT printer_host, printer_port, printer_queue, printer_is_direct FROM core_printers_wifi WHERE printer_name = 'front'");
		assertTrue(c.moveToFirst());
		assertEquals("127.0.0.1", c.getString(0));
		assertEquals(lpd.getPort(), c.getInt(1));
		assertEquals("lp", c.getString(2));
		// printer_is_direct is 0 because the protocol spinner was left at its first entry.
		assertEquals(0, c.getInt(3));
		c.close();

		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		ListView listView = findList(list.getView());
		assertEquals(1, listView.getAdapter().getCount());

		// context menu: set as default, then print a test page
		list.onContextItemSelected(contextItem(3, listView, 0));
		assertEquals(1, core().getRowCount("core_printers_wifi", "printer_name = ? AND printer_is_default = 1", new String[] { "front" }));
		list.onContextItemSelected(contextItem(2, listView, 0));
		List<LpdStandIn.Job> jobs = waitForJobs(1);
		assertEquals(1, jobs.size());
		// Checks only the start of the page, not the whole text.
		assertTrue(new String(jobs.get(0).data, "ISO-8859-1").startsWith("TEST FROM DEMO APP!"));
	}

	/** Menu "Add printer", then the type spinner on the given type; the dialog. */
	private static AlertDialog addDialog(PrinterManagerActivity activity, int type) {
		assertTrue(shadowOf(activity).clickMenuItem(1));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The first Spinner in the dialog is taken as the type spinner. Idling lets its selection
		// listener swap the settings view before fields are collected.
		findSpinner(dialog.getWindow().getDecorView()).setSelection(type);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void addsABluetoothAndAUsbPrinterByHand() throws Exception {
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();

		AlertDialog dialog = addDialog(activity, 2);
		List<EditText> fields = new ArrayList<EditText>();
		collect(activity.bluetoothView, fields);
		fields.get(0).setText("belt");
		// Field 0 is the name, field 1 the MAC address.
		fields.get(1).setText("00:11:22:33:44:AA");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, core().getRowCount("core_printers_bt", "printer_name = ? AND printer_mac = ?", new String[] { "belt", "00:11:22:33:44:AA" }));

		// USB: name, path, class, then vendor and product ids as decimal numbers
		dialog = addDialog(activity, 1);
		fields.clear();
		collect(activity.usbView, fields);
		fields.get(0).setText("counter");
		// Field 2, the class, is left untouched.
		fields.get(1).setText("/dev/bus/usb/001/002");
		// 1208 and 514 are 0x04B8 and 0x0202 in decimal, the ids usbDevice uses.
		fields.get(3).setText("1208");
		fields.get(4).setText("514");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, core().getRowCount("core_printers_usb", "printer_name = ? AND vendor_id = 1208 AND product_id = 514", new String[] { "counter" }));

		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		// One Bluetooth row plus one USB row.
		assertEquals(2, findList(list.getView()).getAdapter().getCount());
	}

	@Test
	public void aWifiPrinterWithoutHostIsNotSaved() throws Exception {
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		AlertDialog dialog = addDialog(activity, 0);
		List<EditText> fields = new ArrayList<EditText>();
		collect(activity.wifiView, fields);
		fields.get(0).setText("front");
		// Only the name is filled; host, port and queue stay empty.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, core().getRowCount("core_printers_wifi"));
		// No row is saved, the add dialog stays open and a newer alert dialog has been shown; its
		// text is not checked.
		assertTrue(dialog.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
	}

	@Test
	public void unreachableDefaultPrinterPrintsNothingAndLetsTheUserPick() throws Exception {
		// Binds a free port and closes it, so nothing listens there and connecting to it is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		int deadPort = closed.getLocalPort();
		closed.close();
		wifiPrinter("office", deadPort, true);
		File f = file("TICKET 43\r\n");

		ActivityController<PrinterManagerActivity> controller = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(f, 1));
		PrinterManagerActivity activity = controller.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The toast, the title and the open screen show the user is left to pick a printer.
		assertEquals(activity.getString(R.string.menu_printer_not_visible), ShadowToast.getTextOfLatestToast());
		assertEquals("Select printer", activity.getActionBar().getTitle());
		assertFalse(activity.isFinishing());
		// picking the same printer in the list tests it again and still prints nothing
		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		ListView listView = findList(list.getView());
		listView.performItemClick(null, 0, 0);
		// Gives the retried check time on its background task before idling runs its posted
		// result.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lpd.getJobs().isEmpty());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void severalHandedOverFilesPrintOnThePrinterTheUserPicks() throws Exception {
		wifiPrinter("a-hall", lpd.getPort(), false);
		wifiPrinter("b-store", lpd.getPort(), false);
		// A separate queue lets the jobs show which printer got them.
		core().execSQL("UPDATE core_printers_wifi SET printer_queue = 'store' WHERE printer_name = 'b-store'");
		Intent intent = printIntent(file("PAGE 1\r\n"), 1);
		intent.removeExtra("file_name");
		// files_name replaces file_name, so two files are handed over at once.
		intent.putExtra("files_name", new String[] { file("PAGE 1\r\n").getPath(), file("PAGE 2\r\n").getPath() });

		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class, intent).setup().get();
		assertEquals("Select printer", activity.getActionBar().getTitle());
		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		// Row 1 is expected to be "b-store", whose queue "store" the jobs must carry.
		findList(list.getView()).performItemClick(null, 1, 1);
		List<LpdStandIn.Job> jobs = waitForJobs(2);

		assertEquals(2, jobs.size());
		// Both files print as separate jobs in the order handed over.
		assertEquals("store", jobs.get(0).queue);
		assertEquals("PAGE 1\r\n", new String(jobs.get(0).data, "ISO-8859-1"));
		assertEquals("PAGE 2\r\n", new String(jobs.get(1).data, "ISO-8859-1"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPrinterWithANextPrinterHandsTheJobOn() throws Exception {
		wifiPrinter("office", lpd.getPort(), true);
		wifiPrinter("copies", lpd.getPort(), false);
		// printer_next names another saved printer. The job is expected on office's "lp" queue and
		// then on the "archive" queue of "copies", both on the same LPD.
		core().execSQL("UPDATE core_printers_wifi SET printer_next = 'copies' WHERE printer_name = 'office'");
		core().execSQL("UPDATE core_printers_wifi SET printer_queue = 'archive' WHERE printer_name = 'copies'");

		// No get(): setup alone starts printing to the default printer.
		Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(file("TICKET 46\r\n"), 1)).setup();
		List<LpdStandIn.Job> jobs = waitForJobs(2);

		assertEquals(2, jobs.size());
		assertEquals("lp", jobs.get(0).queue);
		assertEquals("archive", jobs.get(1).queue);
	}

	@Test
	public void editsRenamesAndDeletesASavedPrinter() throws Exception {
		wifiPrinter("office", lpd.getPort(), false);
		wifiPrinter("spare", lpd.getPort(), false);
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		ListView listView = findList(list.getView());

		// context menu "Edit" on the first one: a new name and queue, kept in one row
		list.onContextItemSelected(contextItem(1, listView, 0));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = new ArrayList<EditText>();
		collect(edit.getWindow().getDecorView(), fields);
		fields.get(0).setText("front desk");
		fields.get(3).setText("tickets");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, core().getRowCount("core_printers_wifi", "printer_name = ? AND printer_queue = ?", new String[] { "front desk", "tickets" }));
		// The rename updates the row in place; no row keeps the old name.
		assertEquals(0, core().getRowCount("core_printers_wifi", "printer_name = ?", new String[] { "office" }));

		// context menu "Delete" on the second one
		list.onContextItemSelected(contextItem(4, listView, 1));
		assertEquals(0, core().getRowCount("core_printers_wifi", "printer_name = ?", new String[] { "spare" }));
		assertEquals(1, listView.getAdapter().getCount());
	}

	@Test
	public void editingASavedPrinterKeepsItsOwnPort() throws Exception {
		// Ports 631 and 9101 differ from 9100, the port that choosing "direct" fills in. Saving
		// unchanged must keep each printer's own port and its direct flag.
		wifiPrinter("office", 631, false);
		wifiPrinter("label", 9101, false);
		core().execSQL("UPDATE core_printers_wifi SET printer_is_direct = 1 WHERE printer_name = 'label'");
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		ListView listView = findList(list.getView());

		for (int row = 0; row < 2; row++) {
			list.onContextItemSelected(contextItem(1, listView, row));
			AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
			// the dialog lays out its protocol spinner, then the user saves it unchanged
			shadowOf(Looper.getMainLooper()).idle();
			edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, core().getRowCount("core_printers_wifi", "printer_name = ? AND printer_port = 631 AND printer_is_direct = 0", new String[] { "office" }));
		assertEquals(1, core().getRowCount("core_printers_wifi", "printer_name = ? AND printer_port = 9101 AND printer_is_direct = 1", new String[] { "label" }));
	}

	@Test
	public void bluetoothDiscoveryListsAFoundPrinterAndSavesIt() throws Exception {
		// Grants both Bluetooth runtime permissions on the app, so the activity's adapter calls
		// pass their checks.
		shadowOf(DataFixture.app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:99");
		// The name set on the shadow is what the found list shows and the saved row keeps.
		shadowOf(device).setName("PRN-58");
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();

		// Menu item 4 starts Bluetooth discovery, which the adapter then reports as running.
		assertTrue(shadowOf(activity).clickMenuItem(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(adapter.isDiscovering());
		// The found broadcast and then the finished broadcast, as the adapter would send them
		// during discovery.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bluetooth devices found", activity.getActionBar().getTitle());

		ListView found = findList(activity.getFragmentManager().findFragmentByTag(BluetoothDiscoveryFragment.CLASS_NAME).getView());
		assertEquals(1, found.getAdapter().getCount());
		// Tapping the found device saves it with its MAC address and name.
		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, core().getRowCount("core_printers_bt", "printer_mac = ? AND printer_name = ?", new String[] { "00:11:22:33:44:99", "PRN-58" }));
	}

	/**
	 * Appends every EditText in depth-first view order; callers pick fields by index, so that
	 * order matters.
	 */
	public static void collect(View view, List<EditText> fields) {
		if (view instanceof EditText) {
			fields.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}

	/**
	 * Returns the first ListView depth first, or null when there is none.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) view).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	/** A context menu item as the list's long press gives it: the item id and the row it was opened on. */
	private static RoboMenuItem contextItem(int id, final ListView list, final int position) {
		// Builds a fresh AdapterContextMenuInfo each call, with the list as the target view, the
		// row position and id 0.
		RoboMenuItem item = new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list, position, 0);
			}
		};
		return item;
	}

	@Test
	public void aDirectPrinterGetsTheTestPageRaw() throws Exception {
		// A separate server with the third argument true, closed in finally; waitForJobs watches
		// lpd, so this test polls raw itself.
		LpdStandIn raw = new LpdStandIn(0, null, true);
		raw.start();
		try {
			PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
			assertTrue(shadowOf(activity).clickMenuItem(1));
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// protocol "direct": the port becomes 9100, which the user points at the printer's port
			Spinner protocol = findSpinner(activity.wifiView);
			// Protocol index 1 is "direct"; idling lets its listener put 9100 in the port field.
			protocol.setSelection(1);
			shadowOf(Looper.getMainLooper()).idle();
			List<EditText> fields = new ArrayList<EditText>();
			collect(activity.wifiView, fields);
			assertEquals("9100", fields.get(2).getText().toString());
			fields.get(0).setText("label");
			fields.get(1).setText("127.0.0.1");
			fields.get(2).setText(String.valueOf(raw.getPort()));
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals(1, core().getRowCount("core_printers_wifi", "printer_name = ? AND printer_is_direct = 1", new String[] { "label" }));
			SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
			list.onContextItemSelected(contextItem(2, findList(list.getView()), 0));
			// Polls for up to 10 s without idling, since the job only has to reach the server.
			long end = System.currentTimeMillis() + 10000;
			while (raw.getJobs().isEmpty() && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(1, raw.getJobs().size());
			assertTrue(new String(raw.getJobs().get(0).data, "ISO-8859-1").startsWith("TEST FROM DEMO APP!"));
		} finally {
			raw.close();
		}
	}

	/**
	 * Returns the first Spinner depth first, or null when there is none.
	 */
	private static Spinner findSpinner(View view) {
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner s = findSpinner(((ViewGroup) view).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}

	@Test
	public void aBluetoothPrinterGetsEveryCopy() throws Exception {
		shadowOf(DataFixture.app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
		// The device advertises the same UUID that the test later uses to open a socket and read
		// what was printed.
		shadowOf(device).setUuids(new ParcelUuid[] { ParcelUuid.fromString(SPP) });
		ContentValues v = new ContentValues();
		v.put("printer_mac", "00:11:22:33:44:66");
		v.put("printer_name", "belt");
		v.put("printer_is_default", 1);
		core().insert("core_printers_bt", v);
		File f = file("TICKET 44\r\n");

		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(f, 2)).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Idles on every pass, so the task's posted result can finish the activity. The wait gives
		// up after 10 s.
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString(SPP));
		InputStream printed = shadowOf(socket).getOutputStreamSink();
		byte[] buf = new byte[4096];
		// A single read of up to 4096 bytes; a -1 from an empty stream becomes an empty string
		// through Math.max.
		int n = printed.read(buf);
		String out = new String(buf, 0, Math.max(n, 0), "ISO-8859-1");
		// Counts occurrences by splitting with limit -1, which keeps trailing empty pieces.
		// "TICKET 44\r\nTICKET 44\r\n" splits into 3 pieces, giving 2.
		assertEquals(out, 2, out.split("TICKET 44", -1).length - 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void aFailedBluetoothWriteShowsItsErrorAndClosesTheScreen() throws Exception {
		shadowOf(DataFixture.app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:68");
		shadowOf(device).setUuids(new ParcelUuid[] { ParcelUuid.fromString(SPP) });
		// the printer stops reading: every write on the socket fails with "Pipe closed"
		shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString(SPP))).getOutputStreamSink().close();
		ContentValues v = new ContentValues();
		v.put("printer_mac", "00:11:22:33:44:68");
		v.put("printer_name", "belt");
		v.put("printer_is_default", 1);
		core().insert("core_printers_bt", v);
		// as on a device, the print task works on a thread of its own
		ShadowPausedAsyncTask.overrideExecutor(r -> new Thread(r).start());

		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(file("TICKET 47\r\n"), 1)).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// The error shown is exactly the write's exception message.
		assertEquals("Pipe closed", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void aBluetoothPrinterGetsItsTestPage() throws Exception {
		shadowOf(DataFixture.app()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:67");
		ContentValues v = new ContentValues();
		v.put("printer_mac", "00:11:22:33:44:67");
		v.put("printer_name", "belt");
		v.put("printer_is_default", 0);
		core().insert("core_printers_bt", v);
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);

		// Context item 2 prints the test page; it is expected to name the printer's MAC address.
		list.onContextItemSelected(contextItem(2, findList(list.getView()), 0));
		InputStream printed = shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString(SPP))).getOutputStreamSink();
		byte[] buf = new byte[4096];
		int n = printed.read(buf);
		String out = new String(buf, 0, Math.max(n, 0), "ISO-8859-1");
		assertTrue(out, out.contains("TEST FROM DEMO APP!") && out.contains("MAC:   00:11:22:33:44:67"));
	}

	/**
	 * Used both for the device's advertised UUIDs and for opening the socket whose output is read.
	 */
	private static final String SPP = "00001101-0000-1000-8000-00805F9B34FB";

	/** Keeps what the app sends to a USB printer, one entry a bulk transfer. */
	@Implements(UsbDeviceConnection.class)
	public static class ShadowPrinterConnection extends ShadowUsbDeviceConnection {
		/**
		 * Static so the test can read what the app's connection sent. A Vector so the print task's
		 * thread and the test share one synchronized list; printOnUsb clears it.
		 */
		static final List<byte[]> sent = new Vector<byte[]>();

		@Implementation
		protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
			// Keeps only the first length bytes of the buffer and reports them all as sent.
			sent.add(Arrays.copyOf(buffer, length));
			return length;
		}
	}

	/** A USB printer attached: interface 0 with a bulk IN and a bulk OUT endpoint (usbPrinter also saves it in core_printers_usb). */
	private static UsbDevice usbDevice(boolean granted) {
		// Interface 0 with class 7, the USB printer class, subclass 1 and protocol 2.
		UsbInterface intf = new UsbInterface(0, 0, "printer", 7, 1, 2);
		// 0x81 has the direction bit set, so it is IN endpoint 1; 0x02 is OUT endpoint 2. Both are
		// bulk with 64-byte packets.
		intf.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "config", 0, 0);
		config.setInterfaces(new UsbInterface[] { intf });
		// Vendor 0x04B8 is 1208 and product 0x0202 is 514 in decimal.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04B8, 0x0202, 0, 0, 0, "maker", "receipt", "1.0",
				new UsbConfiguration[] { config }, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
		// Registers the device with the UsbManager shadow, with permission granted or not.
		shadowOf((UsbManager) DataFixture.app().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
		return device;
	}

	private static UsbDevice usbPrinter(boolean granted) {
		UsbDevice device = usbDevice(granted);
		ContentValues v = new ContentValues();
		// "1208514" is the decimal vendor id followed by the decimal product id.
		v.put("printer_id", "1208514");
		v.put("printer_name", "counter");
		v.put("vendor_id", 0x04B8);
		v.put("product_id", 0x0202);
		v.put("printer_is_default", 1);
		core().insert("core_printers_usb", v);
		return device;
	}

	/** Asks the user for USB permission the way the system would, and keeps which device was asked for. */
	@Implements(UsbManager.class)
	public static class ShadowAskingUsbManager extends ShadowUsbManager {
		/**
		 * Static, so the permission test sets it to null before use.
		 */
		static UsbDevice asked;

		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			// Records the device but grants nothing and sends no result, so no permission ever
			// arrives.
			asked = device;
		}
	}

	private static Activity printOnUsb(int copies, int transfers) throws Exception {
		ShadowPrinterConnection.sent.clear();
		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, printIntent(file("TICKET 45\r\n"), copies)).setup().get();
		long end = System.currentTimeMillis() + 5000;
		// Waits for both the finished screen and the expected number of transfers, for up to 5 s.
		// With transfers 0 only finishing counts.
		while ((!activity.isFinishing() || ShadowPrinterConnection.sent.size() < transfers) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A last pause lets late transfers land, so size asserts also catch extras.
		Thread.sleep(100);
		return activity;
	}

	@Test
	@Config(shadows = { ShadowPrinterConnection.class, ShadowAskingUsbManager.class })
	public void aUsbPrinterGetsEachCopyInItsOwnTransfer() throws Exception {
		usbPrinter(true);
		Activity activity = printOnUsb(2, 2);

		assertEquals(2, ShadowPrinterConnection.sent.size());
		for (byte[] copy : ShadowPrinterConnection.sent) {
			// Each transfer holds the escape byte, '@', the file's text and one more newline.
			assertEquals("\u001B@TICKET 45\r\n\n", new String(copy, "ISO-8859-1"));
		}
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void anAttachedUsbPrinterIsListedAndSaved() throws Exception {
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		// The screen is started by the attach intent itself, carrying the device.
		attached.putExtra(UsbManager.EXTRA_DEVICE, usbDevice(true));
		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, attached).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		awaitTitle(activity, "Usb devices found", 5000);
		ListView found = findList(activity.getFragmentManager().findFragmentByTag(UsbDiscoveryFragment.CLASS_NAME).getView());
		assertEquals(1, found.getAdapter().getCount());

		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The ids as decimal strings, with the device's path.
		assertEquals(1, core().getRowCount("core_printers_usb", "vendor_id = ? AND product_id = ? AND printer_path = ?", new String[] { "1208", "514", "/dev/bus/usb/001/002" }));
		assertTrue(activity.isFinishing());
	}

	/** Runs the main looper until the screen's action bar shows the title, at most that many milliseconds. */
	private static void awaitTitle(Activity activity, String title, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms, idling the main looper so posted title changes run.
		while (!title.equals(String.valueOf(activity.getActionBar().getTitle())) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the screen's queued scan on a thread of its own, as on a device, until it ends; later tasks run as the fixture runs them. */
	private static void scan(List<Runnable> queued) throws Exception {
		// Later tasks run inline from here on. The first queued task is taken as the scan and run
		// on its own thread; join waits for it to end.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Thread scan = new Thread(queued.remove(0));
		scan.start();
		scan.join();
	}

	@Test
	public void theUsbScanFillsTheListOnTheUiThread() throws Exception {
		List<Runnable> queued = new Vector<Runnable>();
		// Tasks are queued rather than run, so the test decides when the scan starts.
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		usbDevice(true);
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(3));
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = findList(activity.getFragmentManager().findFragmentByTag(UsbDiscoveryFragment.CLASS_NAME).getView());

		// the list is shown while the scan runs: what it finds reaches the adapter on the UI thread only
		scan(queued);
		// The scan has ended, but its results still sit on the main looper until idle runs them.
		assertEquals(0, found.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("Usb devices found", activity.getActionBar().getTitle());
	}

	@Test
	public void anAttachedUsbPrinterAlreadySavedClosesTheScreen() throws Exception {
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		attached.putExtra(UsbManager.EXTRA_DEVICE, usbPrinter(true));
		Activity activity = Robolectric.buildActivity(PrinterManagerActivity.class, attached).setup().get();

		// The attached device matches a saved row, so the screen finishes at once and adds no
		// second row.
		assertTrue(activity.isFinishing());
		assertEquals(1, core().getRowCount("core_printers_usb"));
	}

	@Test
	@Config(shadows = { ShadowPrinterConnection.class, ShadowAskingUsbManager.class })
	public void aUsbPrinterWithoutPermissionIsAskedForItAndGetsNothing() throws Exception {
		ShadowAskingUsbManager.asked = null;
		UsbDevice device = usbPrinter(false);
		// Expects no transfer, so the wait ends only when the screen finishes or after 5 s.
		printOnUsb(1, 0);

		assertEquals(device, ShadowAskingUsbManager.asked);
		assertTrue(ShadowPrinterConnection.sent.isEmpty());
	}

	/** The device's own address, as the scan reads it, is this machine's loopback one. */
	@Implements(className = "talverix.android.activity.printers.manager.NetworkDiscoveryFragment$NetworkDiscoveryTask")
	public static class ShadowLoopbackDiscovery extends ShadowPausedAsyncTask<Boolean, Integer, Double> {
		@Implementation
		protected String getLocalIpAddress() {
			// A fixed loopback address, so the scan covers this machine.
			return "127.0.0.1";
		}
	}

	/** Moves the LPD stand-in to port 515, the only one the scan probes (the CI runs as root), and queues the scan's tasks in the list returned. */
	private List<Runnable> listenOn515() throws Exception {
		// The new server starts before the old one closes, and lpd is reassigned so tearDown
		// closes the one on 515.
		LpdStandIn lpd515 = new LpdStandIn(515, null, false);
		lpd515.start();
		lpd.close();
		lpd = lpd515;
		List<Runnable> queued = new Vector<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(queued::add);
		return queued;
	}

	@Test
	@Config(shadows = ShadowLoopbackDiscovery.class)
	public void discoveryListsTheLpdOnThisSubnetSavesItAndPrintsOnIt() throws Exception {
		List<Runnable> queued = listenOn515();
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();

		// Menu item 2 opens the network scan; its task waits in the queue until scan runs it.
		assertTrue(shadowOf(activity).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		// the list is shown while the scan runs: what it finds reaches the adapter on the UI thread only
		scan(queued);
		ListView found = findList(activity.getFragmentManager().findFragmentByTag(NetworkDiscoveryFragment.CLASS_NAME).getView());
		assertEquals(0, found.getAdapter().getCount());
		// Allows up to 20 s for the scan's results to post and the title to change.
		awaitTitle(activity, "Wifi printers found", 20000);
		assertEquals(1, found.getAdapter().getCount());

		// tapping the printer found saves it and goes back to the saved printers
		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = core().rawQuery("SELECT printer_name, printer_host, printer_port FROM core_printers_wifi");
		assertTrue(c.moveToFirst());
		// The saved row gets the name "discovered #1" with the scanned host and port 515.
		assertEquals("discovered #1", c.getString(0));
		assertEquals("127.0.0.1", c.getString(1));
		assertEquals(515, c.getInt(2));
		c.close();

		SavedPrinterListFragment list = (SavedPrinterListFragment) activity.getFragmentManager().findFragmentByTag(SavedPrinterListFragment.CLASS_NAME);
		list.onContextItemSelected(contextItem(2, findList(list.getView()), 0));
		List<LpdStandIn.Job> jobs = waitForJobs(1);
		assertEquals(1, jobs.size());
		assertTrue(new String(jobs.get(0).data, "ISO-8859-1").startsWith("TEST FROM DEMO APP!"));
	}

	/** Back on the network scan from the saved printers that its replace dialog opened: the printer found is listed once and takes taps. */
	@Test
	@Config(shadows = ShadowLoopbackDiscovery.class)
	public void discoveryListsItsPrinterOnceWhenBackFromTheSavedPrinters() throws Exception {
		List<Runnable> queued = listenOn515();
		wifiPrinter("Office", 515, false);
		PrinterManagerActivity activity = Robolectric.buildActivity(PrinterManagerActivity.class).setup().get();
		assertTrue(shadowOf(activity).clickMenuItem(2));
		shadowOf(Looper.getMainLooper()).idle();
		scan(queued);
		awaitTitle(activity, "Wifi printers found", 20000);
		ListView found = findList(activity.getFragmentManager().findFragmentByTag(NetworkDiscoveryFragment.CLASS_NAME).getView());
		assertEquals(1, found.getAdapter().getCount());

		// the printer found is saved already: "No" on the replace dialog shows the saved printers, Back the scan again
		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button on the replace dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Back, as the platform's Activity.onBackPressed takes it (Robolectric's only finishes): the back stack pops
		activity.getFragmentManager().popBackStackImmediate();
		shadowOf(Looper.getMainLooper()).idle();
		found = findList(activity.getFragmentManager().findFragmentByTag(NetworkDiscoveryFragment.CLASS_NAME).getView());
		assertEquals(1, found.getAdapter().getCount());
		// performItemClick returns true only when an item click listener handled the tap.
		assertTrue(found.performItemClick(null, 0, 0));
	}
}
