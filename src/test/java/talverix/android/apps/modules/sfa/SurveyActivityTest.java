package talverix.android.apps.modules.sfa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.AppsMainActivity;
import talverix.android.apps.Constants;
import talverix.android.apps.DbmsProvider;
import talverix.android.apps.R;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * F2: a visit's survey opened from the calendar; it can be closed only once its required question
 * is answered, and closing stores the answers and closes the assignment under the logged-in user, then prints, mails and syncs it.
 * The task's check
 * expression can refuse the close with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("menu_activity_calendar", "Calendar", "menu_ticket_close", "Close", "action_ok", "OK");
		AppsFixture.user("U1", null);
		AppsFixture.table(Constants.TABLE_CUSTOMERS);
		AppsFixture.table(Constants.TABLE_SFA_TASK_ASKH, "task_cancel INTEGER", "task_check_exp", "task_check_msg",
				"task_label_layout INTEGER");
		AppsFixture.table(Constants.TABLE_SFA_TASK_ASKL, "ask_print INTEGER", "ask_order INTEGER");
		AppsFixture.module(Constants.ID_APP_SFA);
		AppsFixture.row(Constants.TABLE_CUSTOMERS, "customer_code", "C1", "customer_name", "ACME Ltd");
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKH, "task_code", "T1", "task_name", "Shelf check", "task_cancel", 0, "task_label_layout", 2);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", "Q1", "ask_order", 1, "ask_type", 0,
				"ask_required", 1, "ask_text", "Shelf state", "ask_print", 1);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASKL, "task_code", "T1", "ask_code", "Q2", "ask_order", 2, "ask_type", 2,
				"ask_required", 0, "ask_text", "Facings", "ask_print", 1);
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 10);
		AppsFixture.row(Constants.TABLE_SFA_TASK_ASSIGN, "assign_user", "U1", "assign_type", 0, "assign_number", 1, "assign_customer", "C1",
				"task_code", "T1", "assign_date", cal.getTimeInMillis(), "assign_state", 1, "assign_progress", 0);
		AppsFixture.app().getSharedPreferences("sfa-preferred-view", 0).edit().putInt("sfa-preferred-view-id", 1).commit();
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View root, Class<?> type, ArrayList<View> out) {
		if (type.isInstance(root))
			out.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				collect(((ViewGroup) root).getChildAt(i), type, out);
	}

	/** The survey of today's visit as the calendar opens it. */
	private SurveyActivity openSurvey(String loginCode) throws Exception {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.main_sfa_button).performClick();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		ArrayList<View> lists = new ArrayList<>();
		collect(calendar.getWindow().getDecorView(), ListView.class, lists);
		ListView visits = null;
		for (View v : lists)
			if (((ListView) v).getCount() > 0 && ((ListView) v).getAdapter() instanceof talverix.android.apps.modules.sfa.pager.CalendarEventAdapter)
				visits = (ListView) v;
		assertNotNull(visits);
		visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
		Intent intent = shadowOf(calendar).getNextStartedActivityForResult().intent;
		if (loginCode != null) {
			AppsFixture.table(Constants.TABLE_SYS_USERS_LOGIN_CODES);
			AppsFixture.row(Constants.TABLE_SYS_USERS_LOGIN_CODES, "login_code", loginCode, "login_name", "Ann");
			DbmsProvider.saveLoginUser(AppsFixture.app(), loginCode, "Ann");
		}
		SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
		idle();
		return survey;
	}

	/** The answer field of a question (the view beside its label in the question's line). */
	private static EditText answer(SurveyActivity survey, String askCode) {
		ArrayList<View> lines = new ArrayList<>();
		survey.getWindow().getDecorView().findViewsWithText(lines, "T1," + askCode, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		ArrayList<View> edits = new ArrayList<>();
		collect(lines.get(0), EditText.class, edits);
		return (EditText) edits.get(0);
	}

	private static boolean closeOffered(SurveyActivity survey) {
		Menu menu = shadowOf(survey).getOptionsMenu();
		survey.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if ("Close".equals(String.valueOf(menu.getItem(i).getTitle())))
				return menu.getItem(i).isVisible();
		return false;
	}

	private static int assignState() {
		Cursor c = AppsFixture.db().rawQuery("SELECT assign_state FROM apps_sfa_task_assign", null);
		c.moveToFirst();
		int state = c.getInt(0);
		c.close();
		return state;
	}

	private static void clickClose(SurveyActivity survey) {
		Menu menu = shadowOf(survey).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if ("Close".equals(String.valueOf(menu.getItem(i).getTitle()))) {
				survey.onOptionsItemSelected(menu.getItem(i));
				break;
			}
		idle();
	}

	@Test
	public void answeredSurveyClosesStoresItsAnswersAndIsPrintedMailedAndSynced() throws Exception {
		SurveyActivity survey = openSurvey("12");
		assertFalse("required question unanswered", closeOffered(survey));

		answer(survey, "Q1").setText("tidy");
		idle();
		assertTrue(closeOffered(survey));
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(6));
		idle();
		Intent print = shadowOf(survey).getNextStartedActivity();
		assertEquals(SurveyPrintActivity.class.getName(), print.getComponent().getClassName());
		assertNotNull(print.getExtras().get("print_buffers"));
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(4));
		Intent mail = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		survey.onOptionsItemSelected(shadowOf(survey).getOptionsMenu().findItem(5));
		Intent sync = shadowOf(survey).getNextStartedActivity();
		assertEquals("talverix.android.activity.soap.SOAPAPPGetSyncTables", sync.getComponent().getClassName());
		assertEquals("apps_sfa_task_resh", sync.getStringArrayExtra("tables")[1]);
		assertTrue(sync.getStringArrayExtra("conditions")[1].endsWith("assign_number = 1"));

		Cursor c = AppsFixture.db().rawQuery("SELECT response_text FROM apps_sfa_task_resl WHERE ask_code = 'Q1'", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("tidy", c.getString(0));
		c.close();
		assertEquals(2, assignState());
		c = AppsFixture.db().rawQuery("SELECT login_code FROM apps_sfa_task_resh", null);
		c.moveToFirst();
		assertEquals("12", c.getString(0));
		c.close();
	}

	@Test
	public void checkExpressionRefusesTheCloseWithItsMessage() throws Exception {
		AppsFixture.db().execSQL("UPDATE apps_sfa_task_askh SET task_check_exp = '10 < #Q2', task_check_msg = 'At least 10 facings'");
		SurveyActivity survey = openSurvey(null);
		answer(survey, "Q1").setText("tidy");
		answer(survey, "Q2").setText("5");
		idle();
		clickClose(survey);

		assertEquals("At least 10 facings", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).trim());
		assertEquals(1, assignState());
	}
}
