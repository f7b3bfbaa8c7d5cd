/*
 * Starts AppsMainActivity on the local tables that AppsFixture builds: labels for two menu entries
 * and an expense table with one expense type. It then checks the dashboard buttons once the start
 * sequence has settled. With no role, one Expenses button shows, and it opens ExpensesActivity.
 * With a role authorised only for menu_app_option and a MAIN menu code, the My options button is
 * the only one left.
 */
package talverix.android.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.apps.modules.exp.ExpensesActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The apps start (splash, startup check, login skipped without login codes) ends on the
 * dashboard, one button a module the tables and the user's role allow, labelled from
 * apps_sys_dictionary; a button opens its module.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsMainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resetting both before and after keeps the state of other tests out: AsyncTasks run
		// inline, the caches are cleared and the Bluetooth binder answers.
		AppsFixture.reset();
		AppsFixture.labels("menu_activity_expense", "Expenses", "menu_activity_options", "My options");
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	static Activity start() {
		Activity activity = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		// Running the main looper lets the splash and the startup check pass, so the dashboard is
		// shown by the time start returns.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static List<Button> dashboard(Activity activity) {
		ViewGroup dashboard = (ViewGroup) activity.findViewById(R.id.dashboard);
		assertNotNull("dashboard shown", dashboard);
		List<Button> buttons = new ArrayList<>();
		// Every child of the dashboard layout is taken as a button, in layout order.
		for (int i = 0; i < dashboard.getChildCount(); i++)
			buttons.add((Button) dashboard.getChildAt(i));
		return buttons;
	}

	@Test
	public void startEndsOnDashboardAndOpensModule() throws Exception {
		// With a null role, the only button is the expense module whose tables exist.
		AppsFixture.user("U1", null);
		Activity activity = start();

		List<Button> buttons = dashboard(activity);
		assertEquals(1, buttons.size());
		assertEquals("Expenses", buttons.get(0).getText().toString());

		buttons.get(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExpensesActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void roleHidesButtonsItDoesNotAuthorise() throws Exception {
		AppsFixture.user("U1", "SELLER");
		// menu_code is set after the row is written, because user() does not fill it.
		AppsFixture.db().execSQL("UPDATE apps_sys_users SET menu_code = 'MAIN'");
		AppsFixture.table(Constants.TABLE_SYS_ROLES);
		// SELLER is authorised only for menu_app_option, which hides Expenses even though its
		// tables exist and leaves the My options button.
		AppsFixture.row(Constants.TABLE_SYS_ROLES, "role_code", "SELLER", "auth_code", "menu_app_option");
		Activity activity = start();

		List<Button> buttons = dashboard(activity);
		assertEquals(1, buttons.size());
		assertEquals("My options", buttons.get(0).getText().toString());
	}
}
