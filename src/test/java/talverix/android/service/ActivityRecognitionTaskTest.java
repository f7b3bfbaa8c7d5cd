/*
 * Drives activity recognition through the real application under Robolectric, with DataFixture
 * reset before and after each test and the core service stopped in between. The first test applies
 * a one-minute ping policy and starts the core service. It then feeds a serialized result to the
 * intent service, polls the task until it holds the bicycle activity, and runs the ping task by
 * hand to read the stored value back from the newest pending ping row. The second test starts the
 * task and waits for the missing-services screen to be launched. The third recreates that screen
 * and counts its fragments.
 */
package talverix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.mainApplication;
import talverix.android.service.util.ActivityRecognitionIntentService;
import talverix.android.tracking.GooglePlayServicesMissingActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Activity recognition. Play services deliver each result to the app's intent service, which
 * hands the most probable activity to the task; the device status ping reports it. Without Play
 * services the task opens the screen that says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionTaskTest {

	private mainApplication app;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
		app = DataFixture.app();
	}

	@After
	public void tearDown() throws Exception {
		// The core service is stopped before the second reset; the first test starts it, and the
		// other tests reach its task through getCoreService.
		app.getCoreService().stop();
		DataFixture.reset();
	}

	@Test
	public void theDetectedActivityGoesIntoTheDeviceStatusPing() throws Exception {
		// a ping every minute, as the policy sets it
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HashMap<String, Object> policy = new HashMap<String, Object>();
		policy.put("mobile_ping_interval", 1);
		policy.put("desk_id", 1);
		policy.put("desk_names", new HashMap<Integer, String>());
		policy.put("desk_total", 0);
		// The desk entries go in alongside the ping interval; an empty name map with a total of 0
		// describes no desks.
		app.applyPolicy(activity, policy, null);
		app.getCoreService().start(false);

		// the result as Play services send it to the PendingIntent of the task
		ActivityRecognitionResult result = new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(DetectedActivity.ON_BICYCLE, 80),
				new DetectedActivity(DetectedActivity.ON_FOOT, 15)), System.currentTimeMillis(), SystemClock.elapsedRealtime());
		// With confidences 80 and 15, ON_BICYCLE is the most probable activity and the one the
		// task should end up holding; the bytes go under the extra key that carries activity
		// results.
		Intent intent = new Intent(app, ActivityRecognitionIntentService.class);
		intent.putExtra("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT", SafeParcelableSerializer.serializeToBytes(result));
		// Creates the service and delivers the intent through onStartCommand with flags 0 and
		// start id 1.
		Robolectric.buildService(ActivityRecognitionIntentService.class, intent).create().startCommand(0, 1);
		ActivityRecognitionTask task = app.getCoreService().getActivityRecognitionTask();
		// Waits at most 5 seconds in 20 ms steps, idling the main looper each time so work posted
		// there runs; if the type never changes, the loop simply ends and the assertion below
		// fails.
		long end = System.currentTimeMillis() + 5000;
		while (task.getActivityType() != DetectedActivity.ON_BICYCLE && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// the status ping; the battery level comes from the system's sticky broadcast
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		// The ping task is run directly and synchronously, so the test does not depend on the
		// one-minute schedule.
		app.getCoreService().getCronService().getSysCron().findTask("ping").run();
		// Ordering by ping_id descending makes moveToFirst land on the newest row, the one written
		// by the run above.
		Cursor c = app.getSecondaryDatabase().rawQuery("SELECT device_activity FROM core_pending_ping_uploads ORDER BY ping_id DESC");
		assertTrue(c.moveToFirst());
		assertEquals(DetectedActivity.ON_BICYCLE, c.getInt(0));
		c.close();
	}

	@Test
	public void withoutPlayServicesTheMissingServicesScreenOpens() throws Exception {
		// Grants the activity recognition permission on the application's shadow before the task
		// starts.
		shadowOf(app).grantPermissions("com.google.android.gms.permission.ACTIVITY_RECOGNITION");
		ActivityRecognitionTask task = app.getCoreService().getActivityRecognitionTask();
		task.start();
		// the client's failure comes back through the main thread
		for (int i = 0; i < 50 && shadowOf(app).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		Intent shown = shadowOf(app).getNextStartedActivity();
		assertNotNull(shown);
		assertEquals(GooglePlayServicesMissingActivity.class.getName(), shown.getComponent().getClassName());
		// Robolectric's environment reports Play services as unavailable, and the screen must
		// carry that same code in its resultCode extra.
		int missing = GooglePlayServicesUtil.isGooglePlayServicesAvailable(app);
		assertNotEquals(ConnectionResult.SUCCESS, missing);
		assertEquals(missing, shown.getIntExtra("resultCode", -1));
	}

	@Test
	public void theMissingServicesScreenSurvivesRecreation() throws Exception {
		Intent intent = new Intent(app, GooglePlayServicesMissingActivity.class).putExtra("resultCode", ConnectionResult.SERVICE_MISSING);
		// recreate destroys and rebuilds the activity after setup, so the check below runs on the
		// second instance.
		Activity screen = Robolectric.buildActivity(GooglePlayServicesMissingActivity.class, intent).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one fragment: a screen that added its fragment again on recreation would show 2.
		assertEquals(1, screen.getFragmentManager().getFragments().size());
	}
}
