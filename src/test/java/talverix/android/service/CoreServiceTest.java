package talverix.android.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import talverix.android.crontab.CronTask;
import talverix.android.mainActivity;
import talverix.android.mdm.NetworkUsageUpdateService;
import talverix.android.receiver.UpdateNetworkStatsBroadcastReceiver;
import talverix.android.soap.StandInFixture;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core service's cron engine and its tasks, the wake-up alarm and the daily network-usage collector. */
@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.app.getCoreService().stop();
			f.stop();
		}
	}

	/**
	 * The core service is a process singleton that keeps the application it was made with: give
	 * this test's application its own, as a fresh process would.
	 */
	private static void freshCoreService(talverix.android.mainApplication app) throws Exception {
		talverix.android.TestReset.services();
		java.lang.reflect.Field field = talverix.android.mainApplication.class.getDeclaredField("coreService");
		field.setAccessible(true);
		field.set(app, ServiceManager.getInstance(app));
	}

	private static long count(Cursor c) {
		try {
			return c.moveToNext() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** A stepped hour field counts from 0: every five hours includes midnight. */
	@Test
	public void steppedHoursIncludeMidnight() throws Exception {
		CronTask task = new CronTask(null, "every5h", null, "0 */5 * * *", 0) {
			public void run() {
			}
		};
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		assertTrue(task.matches(c));
	}

	/** A schedule with no date to match (30 February) gives up its search for the next run. */
	@Test
	public void scheduleWithoutADateNeverRuns() throws Exception {
		CronTask task = new CronTask(null, "feb30", null, "0 0 30 2 *", 0) {
			public void run() {
			}
		};
		java.util.concurrent.FutureTask<String> next = new java.util.concurrent.FutureTask<String>(task::timeUntilNext);
		Thread search = new Thread(next);
		search.setDaemon(true);
		search.start();
		assertEquals("never", next.get(60, java.util.concurrent.TimeUnit.SECONDS));
	}

	/** After the policy loads, the system crons run on the policy's interval; the messages task stores the server's board. */
	@Test
	public void policyStartsCronsAndMessagesTaskStoresBoard() throws Exception {
		f = StandInFixture.start();
		freshCoreService(f.app);
		mainActivity a = Robolectric.buildActivity(mainActivity.class).setup().get();
		CronTaskManager cron = f.app.getCoreService().getCronService();
		// the policy is loaded (and the core service restarted with it) before the message board shows
		StandInFixture.await(() -> a.isMessagePending());
		CronTask messages = cron.getSysCron().findTask("core_server_messages");
		assertEquals("*/15 * * * *", messages.getExpression());

		cron.getSysCron().scheduleTask(messages);
		StandInFixture.await(() -> count(f.app.getSecondaryDatabase().rawQueryArgs("SELECT COUNT(*) FROM core_server_messages WHERE message_id = ?", new String[] { "1" })) == 1);
		assertEquals(0, messages.getErrorCount());
	}

	/** A sync table with a schedule becomes a sync cron task (tables missing locally or of another database do not); run, it downloads the table. */
	@Test
	public void syncCronDownloadsTable() throws Exception {
		f = StandInFixture.start();
		f.sql("INSERT INTO soap_sync_table (table_name, user_code, table_dbms, source_table, table_mode, table_column_pk, crontab_schedule) VALUES ('sales', 'demo', 'demo', 'sales', 'D', 'id', '*/5 * * * *')");
		freshCoreService(f.app);
		f.login();
		talverix.android.jdbc.sqlite.DatabaseManager db = f.app.getDatabase();
		db.execSql("CREATE TABLE sales (id INTEGER PRIMARY KEY, region VARCHAR(20), city VARCHAR(20), product VARCHAR(20), qty INTEGER, amount DECIMAL(10,2))");
		db.execSql("CREATE TABLE other (id INTEGER PRIMARY KEY)");
		String stamp = "INSERT INTO wic_sync_table_stamps (table_dbms, local_dbms, table_order, table_name, table_mode, table_query_limit, table_column_pk, crontab_schedule, crontab_delay) VALUES ";
		db.execSql(stamp + "('demo', 'demo', 1, 'sales', 'D', 0, 'id', '*/5 * * * *', 0)");
		db.execSql(stamp + "('demo', 'demo', 2, 'missing', 'D', 0, 'id', '*/5 * * * *', 0)");
		db.execSql(stamp + "('demo', 'elsewhere', 3, 'other', 'D', 0, 'id', '*/5 * * * *', 0)");
		CronTaskManager cron = f.app.getCoreService().getCronService();
		cron.loadCronsFromDatabase();
		assertEquals(1, cron.getSyncCron().getTasks().size());
		CronTask sales = cron.getSyncCron().findTask("sales");
		cron.getSyncCron().resume();
		cron.getSyncCron().scheduleTask(sales);
		StandInFixture.await(() -> count(db.rawQuery("SELECT COUNT(*) FROM sales")) == 4);
		assertEquals(0, sales.getErrorCount());
	}

	/** The cron expression of a task decides the minutes it runs at. */
	@Test
	public void cronExpressionMatchesItsMinutes() throws Exception {
		f = StandInFixture.start();
		freshCoreService(f.app);
		f.login();
		f.app.getCoreService().start();
		CronTask messages = f.app.getCoreService().getCronService().getSysCron().findTask("core_server_messages");
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 30);
		assertTrue(messages.matches(c));
		c.set(Calendar.MINUTE, 31);
		assertFalse(messages.matches(c));
	}

	/** The application sets the hourly wake-up alarm and the daily usage alarm; the usage alarm's receiver stores a row per app, which the usage task sends. */
	@Test
	public void alarmsAndDailyUsageCollector() throws Exception {
		f = StandInFixture.start();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) f.app.getSystemService(Context.ALARM_SERVICE));
		Intent wakeUp = null;
		Intent usage = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			PendingIntent pi = alarm.operation;
			if (pi == null) {
				continue;
			}
			Intent saved = shadowOf(pi).getSavedIntent();
			String target = saved.getComponent() != null ? saved.getComponent().getClassName() : "";
			if (target.equals(WakeUpService.class.getName()) && shadowOf(pi).isServiceIntent()) {
				assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
				wakeUp = saved;
			}
			if (target.equals(UpdateNetworkStatsBroadcastReceiver.class.getName()) && shadowOf(pi).isBroadcastIntent()) {
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
				usage = saved;
			}
		}
		assertNotNull(wakeUp);
		assertNotNull(usage);

		new UpdateNetworkStatsBroadcastReceiver().onReceive(f.app, usage);
		Intent service = shadowOf(f.app).getNextStartedService();
		assertEquals(NetworkUsageUpdateService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(NetworkUsageUpdateService.class, service).create().startCommand(0, 1);
		String pkg = f.app.getPackageName();
		StandInFixture.await(() -> count(f.app.getSecondaryDatabase().rawQueryArgs("SELECT COUNT(*) FROM core_app_data_usage WHERE package = ?", new String[] { pkg })) == 1);

		// the usage task sends the unsent rows with addNetworkStatistics, then marks them sent
		freshCoreService(f.app);
		f.login();
		f.app.getCoreService().start();
		CronTaskManager cron = f.app.getCoreService().getCronService();
		cron.getSysCron().scheduleTask(cron.getSysCron().findTask("core_app_data_usage"));
		StandInFixture.await(() -> count(f.app.getSecondaryDatabase().rawQuery("SELECT COUNT(*) FROM core_app_data_usage WHERE measure_uploaded = 0")) == 0);
		assertEquals(1L, ((Number) f.scalar("SELECT COUNT(*) FROM soap_network_statistics WHERE user_code = 'demo' AND package_name = '" + pkg + "'")).longValue());
	}
}
