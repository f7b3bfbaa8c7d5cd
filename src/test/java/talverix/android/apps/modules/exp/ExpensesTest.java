/*
 * Robolectric tests of the expenses module, run against a fixture database with one user, the
 * serials, expense and expense-type tables, and two types, FOOD and TAXI. Each test inserts
 * expense rows or walks the screens, finding views with small recursive finders over the view
 * tree. It then checks either the rows read back by raw SQL, or the group rows and chart slices as
 * their adapters render them. The main looper is idled after each action so posted work has run
 * before anything is read. setUp and tearDown both reset the fixture, so no test sees another's
 * rows.
 */
package talverix.android.apps.modules.exp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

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
import talverix.android.apps.R;
import talverix.android.apps.widget.ExpenseDistributionFragment;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Expenses opened from the dashboard; an expense added with the amount keypad and a category
 * is stored with a serial number and shows in its month; months group and total their expenses, and
 * the chart sums them by category; an
 * open expense is locked as paid. A tapped expense is edited or deleted; a month of another year
 * and the chart's periods keep to their own year.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpensesTest {

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		AppsFixture.labels("menu_activity_expense", "Expenses", "action_ok", "OK");
		AppsFixture.user("U1", null);
		// The serials table starts empty, so the first expense added through the screens gets
		// number 1.
		AppsFixture.table(Constants.TABLE_SYS_SERIALS);
		AppsFixture.table(Constants.TABLE_EXPENSE);
		AppsFixture.table(Constants.TABLE_EXPENSE_TYPE);
		// FOOD is inserted before TAXI. The add and edit tests rely on radio button id 101
		// selecting TAXI, and chart slices carry these descriptions, not the codes.
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "FOOD", "expense_desc", "Food", "expense_color", "#33AA33");
		AppsFixture.row(Constants.TABLE_EXPENSE_TYPE, "expense_code", "TAXI", "expense_desc", "Taxi", "expense_color", "#AA3333");
	}

	@After
	public void tearDown() throws Exception {
		AppsFixture.reset();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so loaders, posted updates and dialogs shown
		// from callbacks are done before views or the database are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The expenses screen as the dashboard's button opens it. */
	private ExpensesActivity openFromDashboard() {
		Activity main = Robolectric.buildActivity(AppsMainActivity.class).setup().get();
		idle();
		ViewGroup dashboard = (ViewGroup) main.findViewById(R.id.dashboard);
		// The dashboard's first child is taken as the expenses button. Robolectric records the
		// started intent instead of launching it, so the test builds the expenses screen from that
		// intent itself.
		dashboard.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ExpensesActivity expenses = Robolectric.buildActivity(ExpensesActivity.class, intent).setup().get();
		idle();
		return expenses;
	}

	private static ExpandableListView list(View root) {
		// Depth-first search that returns the first ExpandableListView under root, or null if the
		// tree has none; the other finders below follow the same pattern.
		if (root instanceof ExpandableListView)
			return (ExpandableListView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ExpandableListView l = list(((ViewGroup) root).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	/** Month title and total of each group row as shown. */
	private static String groups(ExpensesActivity activity) {
		ExpandableListView list = list(activity.getWindow().getDecorView());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			// A null convert view makes the adapter build a fresh row. Its first child is read as
			// the month title and its second as the total, trimmed so padding does not count, e.g.
			// "March 20.00 $;".
			ViewGroup row = (ViewGroup) adapter.getGroupView(i, false, null, list);
			sb.append(((TextView) row.getChildAt(0)).getText()).append(' ')
					.append(((TextView) row.getChildAt(1)).getText().toString().trim()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void addedExpenseIsStoredAndListedInItsMonth() {
		ExpensesActivity expenses = openFromDashboard();
		// Menu item 1001 on the list screen starts the add screen, whose recorded intent is then
		// built as a new activity.
		shadowOf(expenses).clickMenuItem(1001);
		Intent add = shadowOf(expenses).getNextStartedActivity();
		AddExpenseActivity activity = Robolectric.buildActivity(AddExpenseActivity.class, add).setup().get();
		idle();

		// The amount keypad opens as a dialog when the add screen starts. Typing into its only
		// text field and pressing the positive button hands 30 to the screen.
		AlertDialog keypad = ShadowAlertDialog.getLatestAlertDialog();
		EditText display = findEdit(keypad.getWindow().getDecorView());
		display.setText("30");
		keypad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((RadioButton) activity.findViewById(101)).performClick();
		// Menu item 0 saves the expense and finishes the add screen.
		shadowOf(activity).clickMenuItem(0);
		assertTrue(activity.isFinishing());

		Cursor c = AppsFixture.db().rawQuery("SELECT expense_number, expense_code, expense_amount, expense_state, user_code FROM apps_exp_expense", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The number comes from the empty serials table, so it is 1. State 0 is the open state
		// that the lock in openExpenseIsLockedAsPaid turns into 1.
		assertEquals(1, c.getInt(0));
		assertEquals("TAXI", c.getString(1));
		assertEquals(30.0, c.getDouble(2), 0.001);
		assertEquals(0, c.getInt(3));
		assertEquals("U1", c.getString(4));
		c.close();

		// A fresh list screen rereads the table. The test does not set the new expense's date, so
		// only the ending of the last group is checked; the message shows all groups if it fails.
		ExpensesActivity again = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		assertTrue(groups(again), groups(again).endsWith(" 30.00 $;"));
	}

	private static EditText findEdit(View root) {
		if (root instanceof EditText)
			return (EditText) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText e = findEdit(((ViewGroup) root).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	private static long utc(int year, int month, int day) {
		// Builds noon UTC of the given day, with clear() zeroing seconds and milliseconds. Noon
		// keeps the same calendar day in any zone within twelve hours of UTC. The month takes
		// Calendar's zero-based constants, so utc(y, Calendar.MARCH, 2) is the second of March at
		// 12:00 UTC.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.clear();
		cal.set(year, month, day, 12, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void expensesGroupByMonthWithTheirTotalsAndChartByCategory() {
		// Three rows over two months: March holds 12.5 in state 0 and 7.5 in state 1, and April
		// holds 30.0. The expected totals are 12.5 + 7.5 = 20.00 and 30.00, so state 1 does not
		// keep an expense out of its month's total.
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch");
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 2, "expense_amount", 7.5, "expense_code", "TAXI",
				"expense_date", utc(2026, Calendar.MARCH, 30), "expense_state", 1, "expense_note", "cab");
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 3, "expense_amount", 30.0, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.APRIL, 1), "expense_state", 0, "expense_note", "dinner");
		ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		assertEquals("March 20.00 $;April 30.00 $;", groups(activity));

		ExpandableListView list = list(activity.getWindow().getDecorView());
		// Group 0 is March, with its two expenses as children.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// Menu item 1002 opens the distribution chart, whose adapter the chart finder then pulls
		// from the view tree.
		shadowOf(activity).clickMenuItem(1002);
		idle();
		ExpenseDistributionFragment.ExpenseListAdapter chart = chart(activity.getWindow().getDecorView());
		StringBuilder slices = new StringBuilder();
		for (int i = 0; i < chart.getCount(); i++)
			slices.append(chart.getLabel(i)).append(' ').append(chart.getAmount(i)).append(';');
		// Slices sum by type across both months: Food is 12.5 + 30.0 = 42.5 and Taxi is 7.5.
		assertEquals("Food 42.5;Taxi 7.5;", slices.toString());
	}

	/** A language-only locale has no currency: the list and the chart show their amounts without a symbol. */
	@Test
	public void localeWithoutCountryListsAndChartsWithoutSymbol() {
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch");
		Locale saved = Locale.getDefault();
		// The default locale is swapped for a language-only one and restored in finally, so later
		// tests keep the locale they started with.
		Locale.setDefault(new Locale("en"));
		try {
			ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
			idle();
			// With no country, the total prints as "12.50" with no trailing symbol, unlike the "
			// $" the other tests expect.
			assertEquals("March 12.50;", groups(activity));
			shadowOf(activity).clickMenuItem(1002);
			idle();
			// The slice label is the plain type description.
			assertEquals("Food", chart(activity.getWindow().getDecorView()).getLabel(0));
		} finally {
			Locale.setDefault(saved);
		}
	}

	/** The edit screen as a tap on the list's first expense opens it. */
	private AddExpenseActivity openFirstExpense() {
		ExpensesActivity expenses = openFromDashboard();
		ExpandableListView list = list(expenses.getWindow().getDecorView());
		// getChildView builds the row of the first month's first expense. The click goes to that
		// row view itself, so the row's own click handler must start the edit screen.
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
		Intent edit = shadowOf(expenses).getNextStartedActivity();
		AddExpenseActivity activity = Robolectric.buildActivity(AddExpenseActivity.class, edit).setup().get();
		idle();
		return activity;
	}

	@Test
	public void tappedExpenseIsEditedAndKeepsItsReceipt() {
		// The receipt is three bytes that the edit form never touches; they must survive the save.
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch", "expense_bytes", new byte[] { 1, 2, 3 });
		AddExpenseActivity activity = openFirstExpense();
		// The first text field of the edit screen is taken as the note.
		findEdit(activity.getWindow().getDecorView()).setText("team lunch");
		((RadioButton) activity.findViewById(101)).performClick();
		shadowOf(activity).clickMenuItem(0);
		assertTrue(activity.isFinishing());

		Cursor c = AppsFixture.db().rawQuery("SELECT expense_number, expense_note, expense_code, expense_amount, length(expense_bytes) FROM apps_exp_expense", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		assertEquals("team lunch", c.getString(1));
		assertEquals("TAXI", c.getString(2));
		// The amount keeps its stored 12.5 and length(expense_bytes) is still 3, so saving updates
		// the one row without clearing the columns the form left alone.
		assertEquals(12.5, c.getDouble(3), 0.001);
		assertEquals(3, c.getInt(4));
		c.close();
	}

	@Test
	public void tappedExpenseIsDeleted() {
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch");
		AddExpenseActivity activity = openFirstExpense();
		// Menu item 1 asks for confirmation; the positive button must delete the row and finish
		// the screen.
		shadowOf(activity).clickMenuItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		Cursor c = AppsFixture.db().rawQuery("SELECT expense_number FROM apps_exp_expense", null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void sameMonthOfTwoYearsIsListedApart() {
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2025, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch");
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 2, "expense_amount", 7.5, "expense_code", "TAXI",
				"expense_date", utc(2026, Calendar.MARCH, 30), "expense_state", 0, "expense_note", "cab");
		ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		// The two Marches stay apart and each total counts only its own year: 12.50 for the
		// earlier year first, then 7.50 for the later.
		assertEquals("March 12.50 $;March 7.50 $;", groups(activity));
		// The second group, the later March, holds just its one expense.
		assertEquals(1, list(activity.getWindow().getDecorView()).getExpandableListAdapter().getChildrenCount(1));
	}

	/**
	 * Months are those of the device's time zone, as the expenses' dates shown: one just before and one just after local
	 * midnight. SQLite's 'localtime' follows the process's zone, so the case tells only in a run under another zone than
	 * UTC (TZ=Asia/Tokyo mvn test).
	 */
	@Test
	public void expensesAroundLocalMidnightAreListedInTheirLocalMonths() {
		// Calendar.getInstance uses the JVM's default zone, so these are local times half an hour
		// either side of midnight.
		Calendar at = Calendar.getInstance();
		at.clear();
		at.set(2026, Calendar.MARCH, 31, 23, 30);
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 7.5, "expense_code", "TAXI",
				"expense_date", at.getTimeInMillis(), "expense_state", 0, "expense_note", "cab");
		// set overwrites year through minute on the same calendar, and the earlier clear() keeps
		// seconds and milliseconds at zero.
		at.set(2026, Calendar.APRIL, 1, 0, 30);
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 2, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", at.getTimeInMillis(), "expense_state", 0, "expense_note", "lunch");
		ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		assertEquals("March 7.50 $;April 12.50 $;", groups(activity));
		assertEquals(1, list(activity.getWindow().getDecorView()).getExpandableListAdapter().getChildrenCount(1));
	}

	/** The chart's week, month and last month keep to the current year. */
	@Test
	public void chartPeriodsLeaveOutEarlierYears() {
		Calendar now = Calendar.getInstance();
		// lastMonth is cloned before the loop because the loop moves each calendar back a year
		// after its first row.
		Calendar lastMonth = (Calendar) now.clone();
		lastMonth.add(Calendar.MONTH, -1);
		int n = 0;
		// The loop writes four rows: FOOD 10 at now, TAXI 100 a year before now, FOOD 30 a month
		// ago, and TAXI 100 a year before that. n runs 1 to 4 and gives each row's number and each
		// FOOD row's amount multiplier.
		for (Calendar at : new Calendar[] { now, lastMonth }) {
			AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", ++n, "expense_amount", 10.0 * n, "expense_code", "FOOD",
					"expense_date", at.getTimeInMillis(), "expense_state", 0);
			at.add(Calendar.YEAR, -1);
			AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", ++n, "expense_amount", 100.0, "expense_code", "TAXI",
					"expense_date", at.getTimeInMillis(), "expense_state", 0);
		}
		ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		shadowOf(activity).clickMenuItem(1002);
		idle();
		StringBuilder slices = new StringBuilder();
		// Spinner positions 2, 3 and 4 are the week, the month and last month. Each pass appends
		// that period's slices and then a bar.
		for (int period = 2; period <= 4; period++) {
			Spinner spinner = spinner(activity.getWindow().getDecorView());
			// Calls the spinner's listener directly with position and id both set to the period,
			// as a user's pick would.
			spinner.getOnItemSelectedListener().onItemSelected(spinner, null, period, period);
			idle();
			ExpenseDistributionFragment.ExpenseListAdapter chart = chart(activity.getWindow().getDecorView());
			for (int i = 0; i < chart.getCount(); i++)
				slices.append(chart.getLabel(i)).append(' ').append(chart.getAmount(i)).append(';');
			slices.append('|');
		}
		// Neither TAXI row of 100 shows in any period. Week and month hold only the current 10,
		// and last month only the 30.
		assertEquals("Food 10.0;|Food 10.0;|Food 30.0;|", slices.toString());
	}

	private static Spinner spinner(View root) {
		if (root instanceof Spinner)
			return (Spinner) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Spinner s = spinner(((ViewGroup) root).getChildAt(i));
				if (s != null)
					return s;
			}
		return null;
	}

	private static ExpenseDistributionFragment.ExpenseListAdapter chart(View root) {
		// Matches only a ListView whose adapter is the chart's adapter type, so the expense list
		// is passed over.
		if (root instanceof ListView && ((ListView) root).getAdapter() instanceof ExpenseDistributionFragment.ExpenseListAdapter)
			return (ExpenseDistributionFragment.ExpenseListAdapter) ((ListView) root).getAdapter();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				ExpenseDistributionFragment.ExpenseListAdapter a = chart(((ViewGroup) root).getChildAt(i));
				if (a != null)
					return a;
			}
		return null;
	}

	@Test
	public void openExpenseIsLockedAsPaid() {
		AppsFixture.row(Constants.TABLE_EXPENSE, "user_code", "U1", "expense_number", 1, "expense_amount", 12.5, "expense_code", "FOOD",
				"expense_date", utc(2026, Calendar.MARCH, 2), "expense_state", 0, "expense_note", "lunch");
		ExpensesActivity activity = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
		idle();
		ExpandableListView list = list(activity.getWindow().getDecorView());
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		// The row's lock icon asks for confirmation; accepting it must turn state 0 into 1.
		row.findViewById(R.id.expense_item_lock).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		Cursor c = AppsFixture.db().rawQuery("SELECT expense_state FROM apps_exp_expense WHERE expense_number = 1", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
	}
}
