package talverix.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowPausedLooper;

/**
 * What a restart of the process clears: the app's process-wide singletons and caches, which
 * outlive one test because the classes of a Robolectric sandbox are shared by every test that
 * runs in it. TestResetPlugin calls reset() before each test's application is created, so each
 * test starts as the app does in a fresh process; the fixtures call databases() or caches() when
 * they drop what the test's own application has opened, and services() gives a test's
 * application new device services.
 */
public final class TestReset {

	private TestReset() {
	}

	/** Everything a restart of the process clears. */
	public static void reset() {
		services();
		screenProcesses();
		caches();
		set("talverix.android.jdbc.sqlite.DatabaseManager", "appContext", null);
		// the content resolvers of an earlier application
		set("talverix.android.apps.sql.SQLBean", "m_cr", null);
		set("talverix.android.apps.log.LogUtils", "m_cr", null);
		// the devices a process holds: the serial port, the Bluetooth link, the scanner switch
		staticCall("talverix.android.hardware.serial.SerialPort", "release");
		set("talverix.android.hardware.bluetooth.BluetoothConnectionManager", "state", 0);
		set("talverix.android.hardware.bluetooth.BluetoothConnectionManager", "deviceName", null);
		set("talverix.android.hardware.bluetooth.BluetoothConnectionManager", "deviceAddress", null);
		set("talverix.android.barcode.BarcodeScanner", "scannerDisabled", false);
	}

	/**
	 * Closes and forgets the two databases, so that the next getCoreInstance/getUserInstance
	 * opens those of the current application and connection.
	 */
	public static void databases() {
		for (String name : new String[] { "userInstance", "coreInstance" }) {
			Object db = set("talverix.android.jdbc.sqlite.DatabaseManager", name, null);
			if (db != null) {
				call(db, "close");
			}
		}
		set("talverix.android.log.LogUtils2", "database", null);
		set("talverix.android.log.LogUtils2", "toDatabase", false);
		clear("talverix.android.log.LogUtils2", "pendingEntries");
	}

	/** The databases, and the singletons and caches of the screens and the field apps. */
	public static void caches() {
		databases();
		set("talverix.android.crontab.CronTableStore", "cachedResultSet", null);
		// the screens' back stacks and caches
		clear("talverix.android.activity.soap.SOAPChannelActivity", "activityStack");
		clear("talverix.android.activity.renders.RenderChannelMapActivity", "stack");
		clear("talverix.android.activity.soap.SOAPSQLFormActivity", "historyByDbms");
		set("talverix.android.activity.soap.SOAPOBJViewActivity", "formActivity", null);
		set("talverix.android.apps.modules.pos.cart.standardviews.StandardStyleCartAdapter", "sharedTicket", null);
		staticCall("talverix.android.soap.SoapServerClient", "clearCaches");
		staticCall("talverix.android.activity.printers.PrinterConnectivity", "clearCaches");
		// the field apps' singletons and table caches
		for (String type : new String[] { "talverix.android.apps.AppBootstrap", "talverix.android.apps.hardware.CustomerDisplay",
				"talverix.android.apps.script.ScriptRunner" }) {
			set(type, "instance", null);
		}
		for (String type : new String[] { "talverix.android.apps.config.POSConfig", "talverix.android.apps.config.USRConfig",
				"talverix.android.apps.config.DICConfig", "talverix.android.apps.print.PrinterConfig" }) {
			set(type, "m_config_instance", null);
		}
		for (String type : new String[] { "talverix.android.apps.config.POSConfig", "talverix.android.apps.config.USRConfig",
				"talverix.android.apps.config.DICConfig" }) {
			set(type, "m_data", null);
		}
		clear("talverix.android.apps.sql.SQLBean", "m_metainfo_cache");
		clear("talverix.android.apps.sql.SQLBean", "m_count_cache");
		clear("talverix.android.apps.sql.SQLBean", "m_variables_cache");
		clear("talverix.android.apps.activity.user.UserAuthorizations", "cache");
		clear("talverix.android.apps.modules.wms.columns.FormatCache", "tableColumns");
		staticCall("talverix.android.apps.Constants", "resetCache");
	}

	/**
	 * Stops the process's device services (crons, GPS tracking, activity recognition) and ends
	 * their threads, as the end of the process would; the next getInstance makes new ones.
	 */
	public static void services() {
		Object services = set("talverix.android.service.ServiceManager", "instance", null);
		if (services == null) {
			return;
		}
		call(services, "stop");
		Object cron = call(services, "getCronService");
		end(call(cron, "getSyncCron"));
		end(call(cron, "getSysCron"));
		Object gps = call(services, "getGpsService");
		for (Class<?> c = gps.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (ExecutorService.class.isAssignableFrom(f.getType()) && !Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					try {
						end(f.get(gps));
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}

	/**
	 * Waits for the background processes that screens of the previous test started (threads
	 * named by ProgressController), so that none of them opens a database after the reset; what
	 * they posted to the main looper as they ended (a dialog of an earlier screen to close) is
	 * dropped with it.
	 */
	private static void screenProcesses() {
		long end = System.currentTimeMillis() + 20000;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("ProcessActivity-") && !stuck.contains(t)) {
				try {
					t.join(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				if (t.isAlive()) {
					stuck.add(t);
					System.err.println("TestReset: " + t.getName() + " of an earlier test still runs");
				}
			}
		}
		ShadowPausedLooper.resetLoopers();
	}

	/** Processes that did not end in time: not waited for again. */
	private static final Set<Thread> stuck = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

	/** Ends an executor's threads, waiting for the task that runs (a sync, an upload) to stop. */
	private static void end(Object executor) {
		if (executor instanceof ExecutorService) {
			ExecutorService e = (ExecutorService) executor;
			e.shutdownNow();
			try {
				if (!e.awaitTermination(20, TimeUnit.SECONDS)) {
					System.err.println("TestReset: a task of an earlier test's services still runs in " + executor);
				}
			} catch (InterruptedException x) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private static Field field(String type, String name) {
		try {
			Field f = Class.forName(type).getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (ClassNotFoundException e) {
			return null; // left out of this build
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(type + "." + name, e);
		}
	}

	private static Object set(String type, String name, Object value) {
		Field f = field(type, name);
		if (f == null) {
			return null;
		}
		try {
			Object old = f.get(null);
			f.set(null, value);
			return old;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void clear(String type, String name) {
		Field f = field(type, name);
		if (f == null) {
			return;
		}
		try {
			Object o = f.get(null);
			if (o instanceof Map) {
				((Map<?, ?>) o).clear();
			} else if (o instanceof Collection) {
				((Collection<?>) o).clear();
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object call(Object target, String method) {
		try {
			Method m = target.getClass().getMethod(method);
			return m.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(method, e);
		}
	}

	private static void staticCall(String type, String method) {
		try {
			Class.forName(type).getMethod(method).invoke(null);
		} catch (ClassNotFoundException e) {
			// left out of this build
		} catch (LinkageError e) {
			// a second sandbox (a test's own shadows): the native library stays with the first, nothing is open here
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type + "." + method, e);
		}
	}
}
