package talverix.android;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * What a restart of the process clears: the app's process-wide singletons and caches, which
 * outlive one test because the classes of a Robolectric sandbox are shared by every test that
 * runs in it. TestResetPlugin calls reset() before each test's application is created, so each
 * test starts as the app does in a fresh process; the fixtures call it too when they drop what
 * the test's own application has opened.
 */
public final class TestReset {

	private TestReset() {
	}

	public static void reset() {
		// the device services of an earlier application: stop their cron, GPS and recognition threads
		Object services = set("talverix.android.service.ServiceManager", "instance", null);
		if (services != null) {
			call(services, "stop");
		}
		// the databases of an earlier application (its data directory is gone)
		for (String name : new String[] { "userInstance", "coreInstance" }) {
			Object db = set("talverix.android.jdbc.sqlite.DatabaseManager", name, null);
			if (db != null) {
				call(db, "close2");
			}
		}
		set("talverix.android.jdbc.sqlite.DatabaseManager", "appContext", null);
		set("talverix.android.log.LogUtils2", "database", null);
		set("talverix.android.log.LogUtils2", "toDatabase", false);
		clear("talverix.android.log.LogUtils2", "pendingEntries");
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
		clear("talverix.android.apps.sql.SQLBean", "m_metainfo_cache");
		clear("talverix.android.apps.sql.SQLBean", "m_count_cache");
		clear("talverix.android.apps.sql.SQLBean", "m_variables_cache");
		clear("talverix.android.apps.activity.user.UserAuthorizations", "cache");
		clear("talverix.android.apps.modules.wms.columns.FormatCache", "tableColumns");
		staticCall("talverix.android.apps.Constants", "resetCache");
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

	private static void call(Object target, String method) {
		try {
			Method m = target.getClass().getMethod(method);
			m.invoke(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(method, e);
		}
	}

	private static void staticCall(String type, String method) {
		try {
			Class.forName(type).getMethod(method).invoke(null);
		} catch (ClassNotFoundException e) {
			// left out of this build
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(type + "." + method, e);
		}
	}
}
