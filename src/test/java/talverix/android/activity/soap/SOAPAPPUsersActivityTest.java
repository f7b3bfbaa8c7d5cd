/*
 * Adds a user with position 41.5, 2.25 to the server's soap_user and sets up the maps library on
 * the app. It then opens the users list from a component intent and taps row 1. The test checks
 * that RenderChannelMapActivity is started with the position as integer extras.
 */
package talverix.android.activity.soap;

import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.renders.RenderChannelMapActivity;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server's users are listed; tapping one opens the map at that user's position. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPUsersActivityTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void userOpensMapAtPosition() throws Exception {
		f = StandInFixture.start();
		// The list later holds two users, this one and one already in the fixture's data, and the
		// test expects the tapped row 1 to be this one.
		f.sql("INSERT INTO soap_user (user_code, user_password, user_name, user_latitude, user_longitude) VALUES ('zoe', 'x', 'Zoe', 41.5, 2.25)");
		// Set up on the app before the users screen is built, ahead of the map being opened.
		StandInFixture.mapsLibrary(f.app);
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(f.app, "talverix.android.activity.soap.SOAPAPPUsersActivity"));
		SOAPAPPUsersActivity users = Robolectric.buildActivity(SOAPAPPUsersActivity.class, intent).setup().get();
		// The content root turns into a ListView only when the user list has loaded.
		StandInFixture.await(() -> ((ViewGroup) users.findViewById(android.R.id.content)).getChildAt(0) instanceof ListView);
		ListView list = (ListView) ((ViewGroup) users.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		// The map is started through the application context, so its intent is read from the app's
		// shadow.
		Intent map = shadowOf(f.app).getNextStartedActivity();
		assertEquals(RenderChannelMapActivity.class.getName(), map.getComponent().getClassName());
		// The extras hold degrees times 1,000,000 as ints: 41.5 gives 41500000 and 2.25 gives
		// 2250000.
		assertEquals(41500000, map.getIntExtra("latitude", 0));
		assertEquals(2250000, map.getIntExtra("longitude", 0));
	}
}
