/*
 * Drives the location tracker screen under Robolectric against the data fixture. Before and after
 * each test the fixture is reset and the process-wide services are replaced. open() connects,
 * applies a traced-mode policy, restarts the core service and feeds a simulated GPS fix. A button
 * click only queues a service intent: deliverStartedService hands it to the TrackingActionsService
 * controller, and waitOut lets the delayed action run. Results are read from core_geoposition
 * through providers(), from the GPS service's track id and from the Tracks tab's adapter, while
 * two tests write rows straight into the table with position().
 */
package talverix.android.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import talverix.android.TestReset;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.service.ServiceManager;
import talverix.android.service.gps.GpsTrackingService;
import talverix.android.service.gps.TrackingActionsService;
import talverix.android.tracking.gps.GpsActivityInfo;
import talverix.android.tracking.gps.GpsPointsFragment;
import talverix.stub.soap.StandInSoapServer;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Location tracking in traced mode (policy gps_mode=2): a fix from the platform, then the action
 * buttons start a track (after the undo window), add a point and end the track, each row in
 * core_geoposition; the undo bar cancels a start.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerActivityTest {

	/**
	 * Taken from the fixture after freshServices, so getCoreService() here returns the
	 * ServiceManager installed for this test.
	 */
	private mainApplication app;
	private GpsTrackingService gps;
	/**
	 * Created but never started by the system; each queued intent reaches it only through
	 * startCommand in deliverStartedService.
	 */
	private ServiceController<TrackingActionsService> actions;
	private ActionsFragment fragment;
	private Activity activity;

	/**
	 * Set only by open(true); JUnit makes a new instance per test, so in every other test it stays
	 * null and tearDown skips it.
	 */
	private StandInSoapServer server;

	@Before
	public void setUp() throws Exception {
		// The reset comes first so that freshServices installs its ServiceManager into the
		// application the fixture gives out after the reset.
		DataFixture.reset();
		freshServices();
		app = DataFixture.app();
	}

	/** Connected (to the stand-in server, or to a port nothing answers), in traced mode, with a fix. */
	private void open(boolean withServer) throws Exception {
		if (withServer) {
			server = DataFixture.server();
		} else {
			DataFixture.connect(8089);
		}
		// Granted before the activity and the services are built, so both find location permission
		// already held when they start.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

		activity = Robolectric.buildActivity(LocationTrackerActivity.class).setup().get();
		// the policy the server gives: traced mode; then the services restart on it, as after a login
		HashMap<String, Object> policy = new HashMap<String, Object>();
		policy.put("gps_mode", 2);
		policy.put("gps_distance", 0);
		policy.put("gps_interval", 0);
		policy.put("mobile_cron_interval", 60);
		policy.put("desk_id", 1);
		policy.put("desk_names", new HashMap<Integer, String>());
		policy.put("desk_total", 0);
		// The policy must be applied before start(false) below, so the restarted core service runs
		// with gps_mode 2.
		app.applyPolicy(activity, policy, null);
		app.getCoreService().start(false);
		// Read only after the restart, so the test holds the GPS service instance the running core
		// service uses.
		gps = app.getCoreService().getGpsService();
		// create() alone runs onCreate; no start command is issued until a button's intent is
		// delivered.
		actions = Robolectric.buildService(TrackingActionsService.class).create();
		fragment = (ActionsFragment) activity.getFragmentManager().findFragmentByTag(ActionsFragment.TAG);
		// Fails at once if the screen did not add its actions fragment under this tag, before any
		// click could hit a null field.
		assertNotNull(fragment);
		// The same coordinates the upload test later looks for on the server.
		fix(41.39, 2.17);
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		// The services are replaced again so no later test in the process inherits this test's
		// tracking state or running threads.
		freshServices();
		DataFixture.reset();
	}

	/** The services are a process singleton: each test's application gets its own. */
	private static void freshServices() throws Exception {
		// The private coreService field is overwritten by reflection, because the application
		// keeps its old reference after the singleton is reset.
		TestReset.services();
		Field core = mainApplication.class.getDeclaredField("coreService");
		core.setAccessible(true);
		core.set(DataFixture.app(), ServiceManager.getInstance(DataFixture.app()));
	}

	/**
	 * Builds a GPS-provider fix with accuracy 5 and the current time, then polls for up to 5
	 * seconds, idling the main looper every 20 ms so callbacks posted there run. The assertion
	 * fails the test if the service never saw the fix.
	 */
	private void fix(double lat, double lon) throws Exception {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		long end = System.currentTimeMillis() + 5000;
		while (gps.getLastLocation() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("the fix reached the GPS service", gps.getLastLocation());
	}

	/** The intent a button sent goes to the actions service, as the system would deliver it. */
	private void deliverStartedService() {
		// Pops the oldest queued service intent, so every click that starts the service needs
		// exactly one call here. Otherwise a later call would deliver a stale intent.
		// startCommand(0, 1) passes flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		actions.withIntent(intent).startCommand(0, 1);
	}

	/** Lets the undo window pass: the delayed action runs on the service's own thread. */
	private void waitOut(int millis) throws Exception {
		// idleFor moves the looper's clock forward and runs the delayed tasks that fall due. The
		// real 300 ms sleep lets the service's own thread act, and the last idle runs whatever it
		// posted back to the main thread. Callers pass 3500 after a start or an end, and 500 after
		// a point or a stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Tracks tab, once its days are loaded. */
	private ExpandableListAdapter tracksTab() throws Exception {
		// Tab index 1 is the Tracks tab. Selecting it only adds the fragment, so the days are
		// polled for up to 5 seconds; on timeout this returns null and the caller fails.
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView tracks = (ExpandableListView) activity.getFragmentManager().findFragmentByTag(TrackDatesFragment.TAG)
				.getView().findViewById(android.R.id.list);
		long end = System.currentTimeMillis() + 5000;
		while (tracks.getExpandableListAdapter() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return tracks.getExpandableListAdapter();
	}

	/**
	 * Each row becomes "provider:track_id" in insertion order, e.g. "ini:3" for the start of track
	 * 3, so tests can check membership with contains.
	 */
	private List<String> providers() {
		List<String> out = new ArrayList<String>();
		Cursor c = app.getSecondaryDatabase().rawQuery("SELECT provider, track_id FROM core_geoposition ORDER BY location_id");
		while (c.moveToNext()) {
			out.add(c.getString(0) + ":" + c.getInt(1));
		}
		c.close();
		return out;
	}

	@Test
	public void startsATrackAddsAPointAndEndsIt() throws Exception {
		open(false);
		// Each click below is followed by deliverStartedService, matching one queued intent to one
		// start command.
		fragment.startButton.performClick();
		deliverStartedService();
		waitOut(3500);
		int track = gps.getTrackId();
		// A positive id means the track was opened once the undo window had passed; the start
		// button is hidden while a track runs.
		assertTrue(track > 0);
		assertEquals(View.GONE, fragment.startButton.getVisibility());

		fragment.poiButton.performClick();
		deliverStartedService();
		waitOut(500);
		fragment.endButton.performClick();
		deliverStartedService();
		waitOut(3500);

		// -1 is the id the GPS service reports once no track is open.
		assertEquals(-1, gps.getTrackId());
		List<String> rows = providers();
		assertTrue(rows.toString(), rows.contains("ini:" + track));
		assertTrue(rows.toString(), rows.contains("poi:" + track));
		assertTrue(rows.toString(), rows.contains("fin:" + track));
		assertEquals(View.VISIBLE, fragment.startButton.getVisibility());

		// the Tracks tab lists today's track
		ExpandableListAdapter days = tracksTab();
		// All rows were stored just now, so the only group is today's; its children are track ids
		// compared as boxed Integers.
		assertEquals(1, days.getGroupCount());
		List<Object> ids = new ArrayList<Object>();
		for (int i = 0; i < days.getChildrenCount(0); i++) {
			ids.add(days.getChild(0, i));
		}
		assertTrue(ids.toString(), ids.contains(track));
	}

	@Test
	public void aStopIsStoredAndCountedOnTheStopButton() throws Exception {
		// the device's day is not UTC's: twelve hours behind before noon UTC, ahead after
		TimeZone zone = TimeZone.getDefault();
		// Picks a zone whose date always differs from UTC's. At 08:00 UTC, Etc/GMT+12 (UTC-12 by
		// the POSIX sign rule) gives 20:00 the day before. At 15:00 UTC, Etc/GMT-12 (UTC+12) gives
		// 03:00 the next day.
		TimeZone.setDefault(TimeZone.getTimeZone(Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12 ? "Etc/GMT+12" : "Etc/GMT-12"));
		try {
			// The services are rebuilt after the zone change so that they start under the new
			// default zone.
			freshServices();
			open(false);
			fragment.startButton.performClick();
			deliverStartedService();
			waitOut(3500);
			int track = gps.getTrackId();
			assertEquals(View.VISIBLE, fragment.markerButton.getVisibility());

			fragment.markerButton.performClick();
			deliverStartedService();
			waitOut(500);

			assertTrue(providers().toString(), providers().contains("sto:" + track));
			// The count is appended straight after the string, so one stored stop reads as the
			// label followed by "1".
			assertEquals(activity.getString(R.string.menu_map_new_stop) + 1, fragment.markerButton.getText().toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A position row as the tracking service stores it. */
	private void position(int track, String time) {
		// All rows share fixed coordinates, accuracy 8 and provider "gps"; only the track and the
		// user_time string vary. location_time is the current clock whatever time is passed.
		ContentValues v = new ContentValues();
		v.put("user_code", app.getConnection().getUserCode());
		v.put("location_time", System.currentTimeMillis());
		v.put("track_id", track);
		v.put("provider", "gps");
		v.put("user_latitude", 41.39);
		v.put("user_longitude", 2.17);
		v.put("user_altitude", 0);
		v.put("user_accuracy", 8);
		v.put("user_speed", 0);
		v.put("user_bearing", 0);
		v.put("user_distance", 0);
		v.put("user_time", time);
		app.getSecondaryDatabase().insertRow("core_geoposition", v);
	}

	@Test
	public void gpsPointsTabReloadShowsAPointStoredSinceItOpened() throws Exception {
		// Connected only: neither the policy nor the services are started, so nothing but
		// position() writes to the table.
		DataFixture.connect(8089);
		position(1, "2024-05-01 10:00:00");
		GpsActivityInfo info = Robolectric.buildActivity(GpsActivityInfo.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ((ViewGroup) info.getFragmentManager().findFragmentByTag(GpsPointsFragment.TAG).getView()).getChildAt(0);
		// Header rows are subtracted so only the stored points are counted.
		assertEquals(1, list.getCount() - list.getHeaderViewsCount());

		// Stored after the list was built, so the count can only grow through the reload.
		position(1, "2024-05-01 10:05:00");
		shadowOf(info).clickMenuItem(Menu.FIRST); // reload
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
	}

	@Test
	public void theTracksTabGroupsTracksByDay() throws Exception {
		DataFixture.connect(8089);
		// track 1 runs over midnight, track 2 is of the second day
		position(1, "2026-12-15 23:40:00");
		position(1, "2026-12-16 00:10:00");
		position(2, "2026-12-16 09:00:00");
		position(2, "2026-12-16 09:30:00");
		// Built after the rows exist, so its first load of the Tracks tab reads all four.
		activity = Robolectric.buildActivity(LocationTrackerActivity.class).setup().get();

		ExpandableListAdapter days = tracksTab();
		assertEquals(2, days.getGroupCount());
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
		// The group title is the long date of the day's midnight with a short time, in the default
		// locale.
		assertEquals(format.format(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-15")), days.getGroup(0));
		assertEquals(1, days.getChildrenCount(0));
		assertEquals(1, days.getChild(0, 0));
		assertEquals(2, days.getChildrenCount(1));
		assertEquals(1, days.getChild(1, 0));
		assertEquals(2, days.getChild(1, 1));
	}

	@Test
	public void undoCancelsATrackStart() throws Exception {
		open(false);
		fragment.startButton.performClick();
		deliverStartedService();
		// During the undo window the start button is disabled and the undo bar's container is
		// shown.
		assertFalse(fragment.startButton.isEnabled());
		View undoBar = fragment.getView().findViewById(R.id.undobar_button);
		assertEquals(View.VISIBLE, ((View) undoBar.getParent()).getVisibility());

		undoBar.performClick();
		// The undo click queues its own intent, which must reach the service before the window
		// runs out.
		deliverStartedService();
		waitOut(3500);

		assertEquals(-1, gps.getTrackId());
		// No start row for any track may have been written.
		for (String row : providers()) {
			assertFalse(row, row.startsWith("ini"));
		}
		// the undo is done: the bar goes and the start button is back
		assertTrue(fragment.startButton.isEnabled());
		assertEquals(View.GONE, ((View) undoBar.getParent()).getVisibility());
	}

	@Test
	public void uploadSendsTheStoredPositionsToTheServer() throws Exception {
		open(true);
		// The fix fed by open() has already stored at least one row not yet uploaded.
		assertTrue(app.getSecondaryDatabase().getRowCount("core_geoposition", "location_uploaded = 0", null) > 0);

		// the screen's "Upload" menu runs the scheduled upload at once
		assertTrue(shadowOf(activity).clickMenuItem(1001));
		// Polls for up to 10 seconds with plain sleeps; the main looper is not idled here.
		long end = System.currentTimeMillis() + 10000;
		while (app.getSecondaryDatabase().getRowCount("core_geoposition", "location_uploaded = 0", null) > 0
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}

		assertEquals(0, app.getSecondaryDatabase().getRowCount("core_geoposition", "location_uploaded = 0", null));
		// Exactly one server row for the user must carry the fix coordinates, compared within 1e-6
		// degrees.
		ResultSet rs = server.getConnection().createStatement().executeQuery("SELECT COUNT(*) FROM soap_geoposition"
				+ " WHERE user_code = 'demo' AND ABS(latitude - 41.39) < 1e-6 AND ABS(longitude - 2.17) < 1e-6");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
	}
}
