/*
 * Robolectric test that starts the dashboard, opens the settings screen from its menu, and checks
 * two of the settings entries. setUp only prepares the fixture (labels, one user, and the expense
 * tables with a FOOD type); the dashboard is built inside the test. The main looper is idled after
 * each step that posts work. Intents are read from the shadows rather than launched, and the
 * settings activity is built from the recorded intent.
 */
package talverix.android.apps;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard's settings item opens the settings, whose entries open the core printer
 * manager and the about box with the installed version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("demo_about", "About", "demo_menu_activity_setup_printers", "Printers");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsOpenPrintersAndAbout() throws Exception {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		// Menu item id 1001 starts the settings screen with a plain start.
		shadowOf(main).clickMenuItem(1001);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		idle();

		// The settings list uses the platform id android.R.id.list and holds five entries: entry 2
		// starts the printer manager, named by class string, and entry 4 shows the about dialog.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		assertEquals(5, list.getCount());
		// A row view from the adapter is passed so the click reaches the listener as a real tap
		// would.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity",
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		// Showing a DialogFragment commits its transaction later; idling runs it, otherwise
		// findFragmentByTag would return null.
		idle();
		DialogFragment about = (DialogFragment) settings.getFragmentManager().findFragmentByTag(AboutDialogFragment.TAG);
		String version = ((TextView) about.getView().findViewById(R.id.about_version)).getText().toString();
		// Only the prefix is checked, since the text after it depends on the installed package.
		assertTrue(version, version.startsWith("Version "));
	}
}
