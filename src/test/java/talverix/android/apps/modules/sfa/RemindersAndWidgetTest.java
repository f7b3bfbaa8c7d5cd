/*
 * Robolectric tests that build one fixture of a user, a customer, a task and an assignment dated
 * now, then start the app's bootstrap over it. The reminder test adds a later assignment and
 * delivers the provider-changed broadcast to SFADataChangedReceiver. It then finds the alarm whose
 * pending intent targets AssignNotificationPublisher and hands that saved intent to the publisher
 * itself. The widget tests drive the remote views factory and the widget provider directly against
 * the same rows.
 */
package talverix.android.apps.modules.sfa;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import talverix.android.apps.AppBootstrap;
import talverix.android.apps.AppsFixture;
import talverix.android.apps.Constants;
import talverix.android.apps.R;
import talverix.android.apps.modules.sfa.util.AssignNotificationPublisher;
import talverix.android.apps.modules.sfa.util.SFADataChangedReceiver;
import talverix.android.apps.modules.sfa.widget.TaskWidgetProvider;
import talverix.android.apps.modules.sfa.widget.TaskWidgetRemoteViewsService;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A change of the assignment table sets a reminder alarm for a pending visit, and the alarm
 * posts a notification naming the customer; the today's tasks widget lists the visit, under the
 * dictionary's title even in a process that only the widget started.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersAndWidgetTest {

	/**
	 * Application from the fixture, used as the context for receivers, system services and view
	 * inflation in every test.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Clears whatever an earlier test left in the fixture before this test's rows are written.
		AppsFixture.reset();
		app = (Application) AppsFixture.app();
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_CUSTOMERS);
		AppsFixture.module(Constants.ID_APP_SFA);
		AppsFixture.row(Constants.TABLE_CUSTOMERS, "customer_code", "C1", "customer_name", "ACME Ltd");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKH, "task_code", "T1", "task_name", "Shelf check");
		// today's visit, for the widget
		assignment(1, System.currentTimeMillis());
		// Called last, after every row of the setup exists.
		AppBootstrap.getInstance(app);
	}

	/**
	 * Writes one assignment of user U1 to customer C1 for task T1 with the given number and date,
	 * state 1, progress 0 and assign_notify 15.
	 */
	private static void assignment(int number, long date) {
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", number, "assign_customer", "C1",
				"task_code", "T1", "assign_date", date, "assign_state", 1, "assign_progress", 0, "assign_notify", 15,
				"assign_desc", "Visit");
	}

	@After
	public void tearDown() throws Exception {
		// Resets again so this test's rows and state do not reach the next test.
		AppsFixture.reset();
	}

	@Test
	public void tableChangeSetsAReminderThatNotifies() {
		// a visit in 90 minutes, whatever the time of day
		assignment(2, System.currentTimeMillis() + 90 * 60 * 1000L);
		// the broadcast the provider sends after a change of the table
		new SFADataChangedReceiver().onReceive(app, new Intent("talverix.android.intent.action.PROVIDER_CHANGED", Constants.TABLE_SFA_TASK_ASSIGN));

		// Walks every scheduled alarm and keeps the saved intent of the last one whose pending
		// intent names AssignNotificationPublisher; alarms without an operation are skipped, and
		// String.valueOf turns a null class name into text so equals cannot throw on it.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Intent fired = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			if (alarm.operation != null && AssignNotificationPublisher.class.getName().equals(
					String.valueOf(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())))
				fired = shadowOf(alarm.operation).getSavedIntent();
		assertNotNull("reminder alarm set", fired);

		// The test's scheduler never fires the alarm, so its intent is delivered to the publisher
		// by hand.
		new AssignNotificationPublisher().onReceive(app, fired);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted, and its text carries the customer's name from the
		// customers table, not the code C1.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("ACME Ltd"));
	}

	@Test
	public void widgetListsTodaysVisit() {
		// The factory is driven in the order a widget host uses: onCreate, then onDataSetChanged,
		// then the count and rows are read.
		TaskWidgetRemoteViewsService service = Robolectric.buildService(TaskWidgetRemoteViewsService.class).create().get();
		RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
		factory.onCreate();
		factory.onDataSetChanged();
		// Only the assignment dated now is listed, since setup writes no other.
		assertEquals(1, factory.getCount());

		RemoteViews row = factory.getViewAt(0);
		// Applying the row's RemoteViews into a throwaway parent inflates real views, so the
		// customer field can be read as text.
		View view = row.apply(app, new FrameLayout(app));
		assertEquals("ACME Ltd", ((TextView) view.findViewById(R.id.widget_cust)).getText().toString());
	}

	/** A process that only the widget's update started shows the dictionary's texts, not their codes. */
	@Test
	public void widgetTitleIsTheDictionaryText() throws Exception {
		// The dictionary entry is written before the widget is created, because creating the
		// widget runs its update.
		AppsFixture.labels("menu_activity_calendar", "Visits");
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget runs the provider's update for a new widget id with this layout, with no
		// activity of the app started.
		int id = shadowOf(manager).createWidget(TaskWidgetProvider.class, R.layout.sfa_task_widget_layout);
		// The expected title is the dictionary text with one leading space.
		assertEquals(" Visits", ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.sfa_task_widget_day)).getText().toString());
	}
}
