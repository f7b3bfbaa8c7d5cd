package talverix.android;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.connections.ConnectionsActivity;
import talverix.android.activity.sqlite.SQLiteTableActivity;
import talverix.android.market.R;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings entries, shown by the user's policy, open their screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private StandInFixture f;

	/**
	 * Stops the server fixture even when an assertion failed, so the next test can start its own.
	 */
	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	/**
	 * Depth-first search through nested groups by title; it returns the first match or null, and
	 * null is how the test asserts that an entry is hidden.
	 */
	private static Preference find(PreferenceGroup g, CharSequence title) {
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			Preference p = g.getPreference(i);
			if (title.equals(p.getTitle())) {
				return p;
			}
			if (p instanceof PreferenceGroup) {
				Preference found = find((PreferenceGroup) p, title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Calls the entry's click listener directly, asserts that it reported the click as handled,
	 * and returns the next intent the activity started, or null when none was started.
	 */
	private static Intent click(Activity a, Preference p) {
		assertTrue(p.getOnPreferenceClickListener().onPreferenceClick(p));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		f = StandInFixture.start();
		f.login();
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The preference fragment sits in android.R.id.content, so it is looked up by that id.
		PreferenceFragment fragment = (PreferenceFragment) a.getFragmentManager().findFragmentById(android.R.id.content);
		PreferenceGroup screen = fragment.getPreferenceScreen();

		assertEquals(ConnectionsActivity.class.getName(), click(a, find(screen, a.getString(R.string.menu_root_connections))).getComponent().getClassName());
		// the demo user has the sqlite role: both table entries are shown; the system one opens the core tables
		assertNotNull(find(screen, a.getString(R.string.menu_root_user_tables)));
		// The EXTRA_CORE flag set to true tells the system tables entry apart from the user tables
		// one.
		Intent tables = click(a, find(screen, a.getString(R.string.menu_root_sys_tables)));
		assertEquals(SQLiteTableActivity.class.getName(), tables.getComponent().getClassName());
		assertTrue(tables.getBooleanExtra("EXTRA_CORE", false));
		assertNotNull(click(a, find(screen, a.getString(R.string.menu_root_printers))));
		// the hardware screens are opened from the fragment
		assertEquals("talverix.android.hardware.bluetooth.BluetoothActivity", click(a, find(screen, a.getString(R.string.menu_root_bluetooth))).getComponent().getClassName());
		// no sync_rule in the policy: no synchronizer entry
		assertNull(find(screen, a.getString(R.string.menu_root_synchronizer)));
	}
}
