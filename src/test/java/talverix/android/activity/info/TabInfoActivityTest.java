/*
 * Opens TabInfoActivity under Robolectric and walks its six action-bar tabs: logs, about, cron,
 * services, disk and network usage. shown selects a tab and waits until the fragment tagged with
 * that tab's tag exists and has a view, because fragment transactions commit after selectTab
 * returns. @Before writes device settings into the resolver before any activity is built. Tests
 * that need the server start StandInFixture and log in, and @After stops it. One test calls
 * MailUtils.buildMailIntent on a plain Activity without any fixture.
 */
package talverix.android.activity.info;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talverix.android.log.LogUtils2;
import talverix.android.mail.MailUtils;
import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The info tabs: logs (sent by mail), about, cron, services, disk and battery, network usage. */
@RunWith(RobolectricTestRunner.class)
public class TabInfoActivityTest {

	/**
	 * Stays null in mailedReportIsWrittenPrivately, which never starts the fixture; stop checks
	 * for that.
	 */
	private StandInFixture f;

	@Before
	public void deviceSettings() {
		// settings that a device has and Robolectric leaves unset
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Written before each test, so the activity reads these values when setup builds it.
		Settings.Secure.putInt(resolver, Settings.Secure.WIFI_ON, 1);
		Settings.Secure.putInt(resolver, Settings.Secure.BLUETOOTH_ON, 0);
		Settings.Secure.putInt(resolver, Settings.Secure.DATA_ROAMING, 0);
		for (String volume : new String[] { Settings.System.VOLUME_ALARM, Settings.System.VOLUME_NOTIFICATION, Settings.System.VOLUME_RING, Settings.System.VOLUME_SYSTEM }) {
			Settings.System.putInt(resolver, volume, 5);
		}
	}

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	private static Fragment shown(TabInfoActivity a, int tab) throws Exception {
		ActionBar bar = a.getActionBar();
		bar.selectTab(bar.getTabAt(tab));
		// The tab's tag is expected to be the String tag under which its fragment is added.
		String tag = (String) bar.getTabAt(tab).getTag();
		StandInFixture.await(() -> a.getFragmentManager().findFragmentByTag(tag) != null
				&& a.getFragmentManager().findFragmentByTag(tag).getView() != null);
		return a.getFragmentManager().findFragmentByTag(tag);
	}

	/** The log tab lists the stored log and mails it as a report. */
	@Test
	public void logsAreListedAndMailed() throws Exception {
		f = StandInFixture.start();
		f.login();
		TabInfoActivity a = Robolectric.buildActivity(TabInfoActivity.class).setup().get();
		LogListFragment logs = (LogListFragment) shown(a, 0);
		// The log list loads asynchronously; the wait ends at the first non-empty adapter.
		StandInFixture.await(() -> logs.getListAdapter() != null && logs.getListAdapter().getCount() > 0);

		// filtering as the platform's filter does it: the query on its worker thread leaves the list's rows
		// alone, the UI thread swaps in those found
		LogUtils2.log("W", this, "print", "Ticket printed for O'Brien");
		CursorAdapter adapter = (CursorAdapter) logs.getListAdapter();
		Cursor all = adapter.getCursor();
		Cursor[] rows = new Cursor[1];
		// The one-element array carries the worker's cursor out of the lambda; join makes it
		// visible here.
		Thread filter = new Thread(() -> rows[0] = adapter.runQueryOnBackgroundThread("o'brien"));
		filter.start();
		filter.join();
		// The query on the worker must neither swap nor close the cursor the list shows.
		assertTrue(adapter.getCursor() == all && !all.isClosed());
		// changeCursor closes the old cursor, which the next assert checks along with the filtered
		// rows shown.
		adapter.changeCursor(rows[0]);
		assertTrue(logs.getListView().getCount() > 0 && all.isClosed());
		// Menu item 2 starts a chooser for result whose wrapped intent is ACTION_SEND.
		shadowOf(a).clickMenuItem(2);
		StandInFixture.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
	}

	/** The mailed report goes in a file of the app's own: the platform refuses world-readable files to apps that target N and up. */
	@Test
	public void mailedReportIsWrittenPrivately() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		// Raises the app's target to N, so the mail helper runs under the rules the comment above
		// names.
		a.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		Intent mail = MailUtils.buildMailIntent(a, "<P>O'Brien</P>", null, "Log activity");
		Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// Reads the file at the stream Uri's path and expects exactly the HTML body, in UTF-8.
		assertEquals("<P>O'Brien</P>", new String(Files.readAllBytes(new File(report.getPath()).toPath()), StandardCharsets.UTF_8));
	}

	/** Each other tab shows its content; the network tab lists the collected usage per package. */
	@Test
	public void tabsShowTheirContent() throws Exception {
		f = StandInFixture.start();
		f.login();
		ContentValues usage = new ContentValues();
		// One usage row in the secondary database, so the network tab should list exactly one
		// item.
		usage.put("package", "org.example.browser");
		usage.put("bytes_in", 2048);
		usage.put("bytes_out", 1024);
		usage.put("bytes_in_total", 2048);
		usage.put("bytes_out_total", 1024);
		usage.put("bytes_date", System.currentTimeMillis());
		f.app.getSecondaryDatabase().insertRow("core_app_data_usage", usage);

		TabInfoActivity a = Robolectric.buildActivity(TabInfoActivity.class).setup().get();
		// Six tabs, so shown is called with indices 0 to 5.
		assertEquals(6, a.getActionBar().getTabCount());
		InfoListFragment about = (InfoListFragment) shown(a, 1);
		assertTrue(about.getListAdapter().getCount() > 0);
		CronInfoFragment cron = (CronInfoFragment) shown(a, 2);
		assertNotNull(cron.getQuery());
		DatabaseListFragment services = (DatabaseListFragment) shown(a, 3);
		assertNotNull(services.getQuery());
		SystemInfoFragment disk = (SystemInfoFragment) shown(a, 4);
		// Only checks that the disk tab has set its level text field.
		assertTrue(disk.levelText != null);
		RecyclerView list = (RecyclerView) shown(a, 5).getView();
		// The RecyclerView's adapter is filled asynchronously; the wait ends when it holds the
		// single inserted package.
		StandInFixture.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
	}
}
