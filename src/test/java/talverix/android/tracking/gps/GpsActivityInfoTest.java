package talverix.android.tracking.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.jdbc.sqlite.DataFixture;
import talverix.android.mainApplication;

/** The GPS info screen's points tab lists the user's stored positions and reloads them from its menu. */
@RunWith(RobolectricTestRunner.class)
public class GpsActivityInfoTest {

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		DataFixture.connect(8089);
	}

	@After
	public void tearDown() throws Exception {
		DataFixture.reset();
	}

	/** A position row as the tracking service stores it. */
	private static void position(String time) {
		mainApplication app = DataFixture.app();
		ContentValues v = new ContentValues();
		v.put("user_code", app.getConnection().getUserCode());
		v.put("location_time", System.currentTimeMillis());
		v.put("track_id", 1);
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

	private static ListView listOf(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = listOf(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void reloadShowsAPointStoredSinceTheTabOpened() throws Exception {
		position("2024-05-01 10:00:00");
		GpsActivityInfo activity = Robolectric.buildActivity(GpsActivityInfo.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = listOf(activity.getFragmentManager().findFragmentByTag(GpsPointsFragment.TAG).getView());
		assertEquals(1, list.getCount() - list.getHeaderViewsCount());

		position("2024-05-01 10:05:00");
		shadowOf(activity).clickMenuItem(Menu.FIRST); // reload
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getCount() - list.getHeaderViewsCount());
	}
}
