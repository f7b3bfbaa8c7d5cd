/*
 * Exercises CalendarActivity as reached from AppsMainActivity's SFA button, on data AppsFixture
 * writes before each test. That data holds user U1, customer C1, task T1, one assignment at 10:00
 * today and a saved preferred view. Tests act through item clicks, long-press listeners, dialog
 * buttons, drawer entries and menu ids, draining the main looper after each step. Results are
 * checked in the adapters and calendar views or with SQL on AppsFixture.db(). The navigation test
 * also binds NavAppStandInService for the navigation app's service action and reads the planned
 * trip through a second client.
 */
package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.internals.ApiServiceClient;
import com.obsatro.navui.standin.NavAppStandInService;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.calendar.CalendarEventItem;
import talverix.android.apps.modules.sfa.calendar.CalendarView;
import talverix.android.apps.modules.sfa.pager.CalendarEventAdapter;
import talverix.android.soap.StandInFixture;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar opened from the dashboard lists today's visits with their customer; a visit
 * opens its survey; a long press edits (reschedules) the assignment and its customer (copied to the
 * new customers as pending); a new event is stored under
 * the user's next serial number. An assigned visit without a
 * reschedule response shows as missed. The week, month and year views chosen in the drawer show the
 * visit, jump back to today and filter it by customer.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/**
	 * 10:00 today in milliseconds; other tests place rows a second before or after it to control
	 * their order in the day.
	 */
	private long today;

	@Before
	public void setUp() throws Exception {
		// Clears the fixture so rows from an earlier test cannot carry over; tearDown does the
		// same.
		AppsFixture.reset();
		// Label keys and the texts the screens show for them.
		AppsFixture.labels("menu_activity_calendar", "Calendar", "action_ok", "OK");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_CUSTOMERS);
		// The new-customers table is created with customer_code and user_code columns, which the
		// customer edit writes.
		AppsFixture.table(Constants.TABLE_CUSTOMERS_NEW, "customer_code", "user_code");
		AppsFixture.module(Constants.ID_APP_SFA);
		AppsFixture.row(Constants.TABLE_CUSTOMERS, "customer_code", "C1", "customer_name", "ACME Ltd");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKH, "task_code", "T1", "task_name", "Shelf check");
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		today = cal.getTimeInMillis();
		// Visit number 1, with type 0, state 1 and progress 0, for customer C1 and task T1: this
		// is the visit the day list shows and the survey opens.
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "assign_customer", "C1",
				"task_code", "T1", "assign_date", today, "assign_state", 1, "assign_progress", 0);
		// Stores 1 as the preferred view id, so the calendar opens on the view that lists today's
		// visits in a ListView, where the tests start.
		AppsFixture.app().getSharedPreferences("sfa-preferred-view", 0).edit().putInt("sfa-preferred-view-id", 1).commit();
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first ListView that has at least one row, searched depth first; empty lists are
	 * passed over so the visit list is found.
	 */
	private static ListView list(View root) {
		if (root instanceof ListView && ((ListView) root).getCount() > 0)
			return (ListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/**
	 * Follows the user's path: dashboard, SFA button, then the calendar built from the intent the
	 * button started.
	 */
	private CalendarActivity openFromDashboard() {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_sfa_button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
		idle();
		return calendar;
	}

	@Test
	public void todaysVisitOpensItsSurveyAndCanBeRescheduledAndItsCustomerEdited() {
		CalendarActivity calendar = openFromDashboard();
		ListView visits = list(calendar.getWindow().getDecorView());
		assertNotNull("today's visits listed", visits);
		// Event 0 is the fixture's visit, and its customer_name field comes from customer C1.
		CalendarEventItem visit = ((CalendarEventAdapter) visits.getAdapter()).getEvent(0);
		assertEquals("ACME Ltd", visit.getField("customer_name"));

		// A plain click opens SurveyActivity for result, with the visit's task as a parcelable
		// extra.
		visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
		ShadowActivity.IntentForResult survey = shadowOf(calendar).getNextStartedActivityForResult();
		assertEquals(SurveyActivity.class.getName(), survey.intent.getComponent().getClassName());
		assertNotNull(survey.intent.getParcelableExtra("task"));

		// The long press opens the edit dialog, whose first EditText is the reschedule reason that
		// is saved in assign_ch_reason.
		visits.getOnItemLongClickListener().onItemLongClick(visits, null, 0, 0);
		idle();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText reason = (EditText) firstEdit(shadowOf(edit).getView());
		reason.setText("Shop closed");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Cursor c = AppsFixture.db().rawQuery("SELECT assign_ch_reason FROM apps_sfa_task_assign", null);
		c.moveToFirst();
		assertEquals("Shop closed", c.getString(0));
		c.close();

		// A second long press followed by the neutral button opens the customer dialog. Confirming
		// it adds exactly one row for C1 to the new-customers table, in state P and owned by U1.
		visits.getOnItemLongClickListener().onItemLongClick(visits, null, 0, 0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog customer = ShadowAlertDialog.getLatestAlertDialog();
		customer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		c = AppsFixture.db().rawQuery("SELECT customer_name, customer_state, user_code FROM apps_customers_new WHERE customer_code = 'C1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("ACME Ltd", c.getString(0));
		assertEquals("P", c.getString(1));
		assertEquals("U1", c.getString(2));
		c.close();
	}

	@Test
	public void newEventIsStoredWithTheUsersNextNumber() {
		// The serial table holds 7 for this user and table, so the new event must get number 8.
		AppsFixture.row(Constants.TABLE_SYS_SERIALS, "tabname", "apps_sfa_task_assign", "user_code", "U1", "serie", "0", "sernum", 7);
		CalendarActivity calendar = openFromDashboard();
		// Menu id 6 opens the new-event dialog, whose first EditText takes the description.
		shadowOf(calendar).clickMenuItem(6);
		idle();
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) firstEdit(shadowOf(edit).getView())).setText("Restock");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Cursor c = AppsFixture.db().rawQuery("SELECT assign_number, assign_state, assign_user FROM apps_sfa_task_assign WHERE assign_desc = 'Restock'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(8, c.getInt(0));
		// A new event is stored in state 1 for the current user.
		assertEquals(1, c.getInt(1));
		assertEquals("U1", c.getString(2));
		c.close();
	}

	/**
	 * Depth-first search for the first EditText, the root included; returns null when there is
	 * none.
	 */
	private static View firstEdit(View root) {
		if (root instanceof EditText)
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = firstEdit(((ViewGroup) root).getChildAt(i));
				if (v != null)
					return v;
			}
		return null;
	}

	/**
	 * Selects a drawer entry by position, passed as both position and id, then returns the
	 * calendar view of the page that is current afterwards. As used here, 1 is week, 2 month, 3
	 * year and 4 back to today.
	 */
	private static CalendarView page(CalendarActivity calendar, int drawerPosition) {
		ListView drawer = (ListView) calendar.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, drawerPosition, drawerPosition);
		idle();
		return calendar.getCurrentPage().getCalendarView();
	}

	private static String customerShown(CalendarView page) {
		// Customer name of the first event on the page; throws if the page has no events.
		return ((CalendarEventItem) page.getEvents().get(0)).getValue("customer_name");
	}

	@Test
	public void weekMonthAndYearViewsShowTheVisitJumpToTodayAndFilter() {
		CalendarActivity calendar = openFromDashboard();
		CalendarView day = calendar.getCurrentPage().getCalendarView();
		// The day view's first EditText is its search field: zz hides the visit and the customer
		// code C1 shows it again.
		EditText search = (EditText) firstEdit(day);
		search.setText("zz");
		assertEquals(0, day.getListView().getCount());
		search.setText("C1");
		assertEquals(1, day.getListView().getCount());

		assertEquals("ACME Ltd", customerShown(page(calendar, 1)));
		// The week view reports view type 2.
		assertEquals(2, calendar.getViewType());
		ViewPager pager = (ViewPager) calendar.findViewById(R.id.pager);
		// Two weeks ahead holds no visit; drawer position 4 then brings the pager back to the
		// current week.
		pager.setCurrentItem(calendar.getWeekPageIndex() + 2);
		idle();
		assertTrue(calendar.getCurrentPage().getCalendarView().getEvents().isEmpty());
		assertEquals("ACME Ltd", customerShown(page(calendar, 4)));
		assertEquals(calendar.getWeekPageIndex(), pager.getCurrentItem());

		// The month view shows the visit and has a calendar widget.
		CalendarView month = page(calendar, 2);
		assertEquals("ACME Ltd", customerShown(month));
		assertNotNull(month.getCalendarWidget());
		// Month menu ids: 11 expands the first group of its expandable list, 7 hides the calendar
		// widget, and 12 shows a dialog fragment tagged dialog.
		shadowOf(calendar).clickMenuItem(11);
		assertTrue(((ExpandableListView) month.getListView()).isGroupExpanded(0));
		shadowOf(calendar).clickMenuItem(7);
		assertEquals(View.GONE, month.getCalendarWidget().getVisibility());
		shadowOf(calendar).clickMenuItem(12);
		idle();
		assertNotNull(calendar.getFragmentManager().findFragmentByTag("dialog"));

		CalendarView year = page(calendar, 3);
		// The year view titles the action bar with the current year alone.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), String.valueOf(calendar.getActionBar().getTitle()));
		EditText filter = (EditText) firstEdit(year);
		// The year filter matches the customer name without regard to case, so acme finds ACME
		// Ltd.
		filter.setText("zz");
		assertTrue(year.getEvents().isEmpty());
		filter.setText("acme");
		assertEquals("ACME Ltd", customerShown(year));
	}

	/** A week that runs into the next month is titled with both months. */
	@Test
	public void weekAcrossTwoMonthsIsTitledWithBoth() {
		CalendarActivity calendar = openFromDashboard();
		page(calendar, 1);
		// Steps forward a week at a time until the week's first day, per the locale, and the day
		// six later fall in different months. A week starting on the 29th of a 31-day month, for
		// example, ends on the 4th of the next. Every month boundary yields such a week, so the
		// loop ends within a few steps.
		for (int k = 0; ; k++) {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.WEEK_OF_YEAR, k);
			start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
			Calendar end = (Calendar) start.clone();
			end.add(Calendar.DAY_OF_MONTH, 6);
			if (start.get(Calendar.MONTH) == end.get(Calendar.MONTH))
				continue;
			((ViewPager) calendar.findViewById(R.id.pager)).setCurrentItem(calendar.getWeekPageIndex() + k);
			idle();
			// Expected title: the month name and year of the first day, a dash, then the month
			// name and year of the last day.
			assertEquals(CalendarView.months[start.get(Calendar.MONTH)] + " " + start.get(Calendar.YEAR) + " - "
					+ CalendarView.months[end.get(Calendar.MONTH)] + " " + end.get(Calendar.YEAR), String.valueOf(calendar.getActionBar().getTitle()));
			return;
		}
	}

	/** Without a maps app the day menu's map plans a trip in the navigation app to the first pending visit. */
	@Test
	public void dayMenuPlansANavAppTripToTheFirstPendingVisit() throws Exception {
		// Visit 1 gets 41.4, 2.17. Visit 2 comes a second earlier at 40.0, 3.0 but is in state 2,
		// so it is not pending and the trip must go to visit 1.
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_assign SET gps_lat = '41.4', gps_lon = '2.17'");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 2, "assign_customer", "C1",
				"task_code", "T1", "assign_date", today - 1000, "assign_state", 2, "assign_progress", 0, "gps_lat", "40.0", "gps_lon", "3.0");
		// Binding to the navigation service's action and package is routed to
		// NavAppStandInService, so both the calendar's client and the test's client reach it.
		Intent bind = new Intent(ApiServiceClient.SERVICE_ACTION).setPackage(ApiServiceClient.SERVICE_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(ApiServiceClient.SERVICE_PACKAGE, "NavApp"), Robolectric.setupService(NavAppStandInService.class).onBind(bind));
		CalendarActivity calendar = openFromDashboard();
		// Only this shared library is declared, not the maps one, so menu id 10 takes the
		// navigation-app branch rather than opening a map.
		shadowOf(calendar.getPackageManager()).addSystemSharedLibraryName("tomtom.platform");
		shadowOf(calendar).clickMenuItem(10);
		idle();
		// Planning ends by starting a HOME-category intent.
		assertTrue(shadowOf(calendar).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		// the trip the navigation app now has, asked through a client of its own
		final List<Routeable> destination = new ArrayList<>();
		// A second client asks the service for the active trip; its error callback does nothing
		// and the polling just tries again.
		final NavAppClient client = NavAppClient.Factory.make(calendar, new ErrorCallback() {
			@Override
			public void onError(NavAppError error) {
			}
		});
		// Each poll asks again, sleeps briefly and drains the main looper so the callbacks can
		// run, until a destination has been collected.
		StandInFixture.await(() -> {
			client.getTripManager().getActiveTrip(new Trip.Listener() {
				@Override
				public void onTripActive(Trip trip) {
					if (trip != null)
						client.getTripManager().getDestination(trip, new Routeable.Listener() {
							@Override
							public void onRoutable(Routeable routeable) {
								destination.add(routeable);
							}
						});
				}
			});
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			return !destination.isEmpty();
		});
		client.close();
		// The destination is visit 1's coordinates, within 1e-5.
		assertEquals(41.4, destination.get(0).getLatitude(), 1e-5);
		assertEquals(2.17, destination.get(0).getLongitude(), 1e-5);
	}

	@Test
	public void assignedVisitWithoutRescheduleResponseIsMissed() {
		// Visit 1 is moved to state 2. Visit 2, a second after 10:00 and also in state 2, gets a
		// reschedule response row.
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_assign SET assign_state = 2");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 2, "assign_customer", "C1",
				"task_code", "T1", "assign_date", today + 1000, "assign_state", 2, "assign_progress", 0);
		AppsFixture.row(Constants.TABLE_SFA_TASK_RESH, "assign_user", "U1", "assign_type", 0, "assign_number", 2, "assign_customer", "C1");
		CalendarActivity calendar = openFromDashboard();
		CalendarEventAdapter adapter = (CalendarEventAdapter) list(calendar.getWindow().getDecorView()).getAdapter();

		// Event 0 is visit 1, assigned with no reschedule response, so it is missed. Event 1 is
		// visit 2, which has a response, so it stays assigned and is not missed.
		assertTrue(adapter.getEvent(0).isMissed());
		assertFalse(adapter.getEvent(1).isMissed());
		assertTrue(adapter.getEvent(1).isAssigned());
	}
}
