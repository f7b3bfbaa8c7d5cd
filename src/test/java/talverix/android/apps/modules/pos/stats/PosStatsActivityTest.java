/*
 * Checks the per-document-type totals shown by PosStatsActivity. Printed ticket headers and lines
 * are written straight into the database, and the stats screen is opened from the intent the
 * cart's menu starts. The amounts are then read out of the screen's ExpenseListAdapter. Changing
 * the period Spinner by position switches the totals, and the assertions tie position 0 to all
 * time, 1 to today and 3 to the current month.
 */
package talverix.android.apps.modules.pos.stats;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;
import talverix.android.apps.widget.ExpenseDistributionFragment;
import talverix.android.jdbc.sqlite.DatabaseManager;

import java.util.Calendar;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.insert;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.menu;

/**
 * Sales statistics: the printed tickets summed by document type, for all time and for today.
 */
@RunWith(RobolectricTestRunner.class)
public class PosStatsActivityTest {

	/**
	 * Writes one printed ticket as a header plus a single line whose price and net amount are both
	 * impnet; fecini and fecfin are both set to fecfin, so that timestamp decides which periods
	 * the ticket falls in.
	 */
	private static void ticket(DatabaseManager db, String tipdoc, String serie, int numero, long fecfin, double impnet) {
		insert(db, "apps_pos_ticketh_print", "terminal_id", PosFixture.TERMINAL, "serie", serie, "numero", numero, "tipdoc", tipdoc,
				"estado", 0, "fecini", fecfin, "fecfin", fecfin);
		insert(db, "apps_pos_ticketl_print", "terminal_id", PosFixture.TERMINAL, "serie", serie, "numero", numero, "seqno", 1,
				"codean", "8400000000011", "cantid_1", 1, "precio", impnet, "descuen", 0, "impnet", impnet);
	}

	/**
	 * Depth-first search for the first view of the given type, the root included; returns null
	 * when the tree holds none.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Maps each row's label to its amount, with labels such as Ticket for TK and Credit for AB. A
	 * TreeMap lets the assertions look rows up by name whatever order the adapter uses.
	 */
	private static TreeMap<String, Float> shown(PosStatsActivity stats) {
		ExpenseDistributionFragment.ExpenseListAdapter rows = (ExpenseDistributionFragment.ExpenseListAdapter)
				find(stats.getWindow().getDecorView(), ListView.class).getAdapter();
		TreeMap<String, Float> byType = new TreeMap<String, Float>();
		for (int i = 0; i < rows.getCount(); i++) {
			byType.put(rows.getLabel(i), rows.getAmount(i));
		}
		return byType;
	}

	@Test
	public void sumsPrintedTicketsByDocumentTypeForAllTimeAndToday() throws Exception {
		DatabaseManager db = PosFixture.setUp(1);
		long now = System.currentTimeMillis();
		ticket(db, "TK", "A", 1, now, 5.50);
		// Forty days back is 40 * 24 * 3600 * 1000 ms, and the 40L keeps the product in long: 3
		// 456 000 000 would overflow int. This ticket counts for all time but not for today.
		ticket(db, "TK", "A", 2, now - 40L * 24 * 3600 * 1000, 3.00);
		// A credit document carries a negative amount and is totalled under its own type.
		ticket(db, "AB", "B", 1, now, -2.50);

		StandardStyleCartActivity cart = Robolectric.buildActivity(StandardStyleCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class).putExtra("tipdoc", "TK")).setup().get();
		idle();
		// The stats screen is built from the exact intent the cart's menu started, so whatever the
		// cart puts in that intent reaches PosStatsActivity.
		menu(cart, CartActivity.ID_MENU_POS_STATS);
		Intent started = shadowOf(cart).getNextStartedActivity();
		PosStatsActivity stats = Robolectric.buildActivity(PosStatsActivity.class, started).setup().get();
		idle();

		TreeMap<String, Float> all = shown(stats);
		// All time: 5.50 + 3.00 = 8.50 for TK, with the credit on its own at -2.50.
		assertEquals(8.50f, all.get("Ticket"), 0.001f);
		assertEquals(-2.50f, all.get("Credit"), 0.001f);

		Spinner period = find(stats.getWindow().getDecorView(), Spinner.class);
		// Position 1 is today: the forty-day-old ticket drops out, leaving 5.50 for TK.
		period.setSelection(1);
		idle();
		TreeMap<String, Float> today = shown(stats);
		assertEquals(5.50f, today.get("Ticket"), 0.001f);
		assertEquals(-2.50f, today.get("Credit"), 0.001f);
	}

	@Test
	public void currentMonthLeavesOutTheSameMonthOfLastYear() throws Exception {
		DatabaseManager db = PosFixture.setUp(1);
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		ticket(db, "TK", "A", 1, System.currentTimeMillis(), 5.50);
		ticket(db, "TK", "A", 2, lastYear.getTimeInMillis(), 3.00);

		StandardStyleCartActivity cart = Robolectric.buildActivity(StandardStyleCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class).putExtra("tipdoc", "TK")).setup().get();
		idle();
		menu(cart, CartActivity.ID_MENU_POS_STATS);
		PosStatsActivity stats = Robolectric.buildActivity(PosStatsActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		idle();

		// Position 3 of the period Spinner is the current month; only the 5.50 ticket may remain.
		find(stats.getWindow().getDecorView(), Spinner.class).setSelection(3);
		idle();
		assertEquals(5.50f, shown(stats).get("Ticket"), 0.001f);
	}
}
