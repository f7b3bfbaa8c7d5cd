/*
 * Robolectric tests that drive the standard cart and its checkout, then read the fixture database:
 * ticket lines and headers, stock, payments and the printed ticket. Amounts read from the database
 * use a dot as the decimal separator. Menu titles and the printed ticket show a comma.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.apps.R;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.menu;
import static talverix.android.apps.modules.pos.PosScreens.menuItem;

/**
 * Rules of the ticket: credit notes, box multiples, the article scanned before the document type,
 * the payment removed by a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class CartRulesTest {

	private DatabaseManager db;

	@Before
	public void setUp() throws Exception {
		db = PosFixture.setUp(1);
	}

	/**
	 * With a null tipdoc no extra is put, so the cart starts with no document type and asks for
	 * one on the first scan, which the scan-before-type test relies on.
	 */
	private StandardStyleCartActivity open(String tipdoc) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class);
		if (tipdoc != null) intent.putExtra("tipdoc", tipdoc);
		StandardStyleCartActivity cart = Robolectric.buildActivity(StandardStyleCartActivity.class, intent).setup().get();
		idle();
		return cart;
	}

	private static CartCheckOutActivity checkout(StandardStyleCartActivity cart) {
		menu(cart, CartActivity.ID_MENU_TOTAL);
		CartCheckOutActivity checkout = Robolectric.buildActivity(CartCheckOutActivity.class,
				shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
		idle();
		return checkout;
	}

	@Test
	public void creditNoteNegatesPricesAndPutsTheStockBackOnClose() {
		StandardStyleCartActivity cart = open("AB");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		// The credit note stores the unit price negative. The line net -4.5 is 2 × -2.5 = -5.0
		// less 10 %, so the discount keeps the sign of the line.
		assertEquals("-2.5", value(db, "SELECT precio FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		assertEquals("-4.5", value(db, "SELECT impnet FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		assertTrue(menuItem(cart, CartActivity.ID_MENU_TOTAL).getTitle().toString().startsWith("-4,50"));

		// a credit note takes no payments: it can be closed at once
		CartCheckOutActivity checkout = checkout(cart);
		assertTrue(menuItem(checkout, 21).isVisible());
		// Checkout menu item 21 is already visible with no payment entered. Selecting it closes
		// the document, after which the stock and the RESULT_OK result are read.
		menu(checkout, 21);
		// The two credited units come back into stock, which reads 12 after the close.
		assertEquals("12", value(db, "SELECT stock FROM apps_pos_stock WHERE codean = ?", "8400000000028"));
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}

	@Test
	public void boxOfSixCountsSixUnitsAPress() {
		// Sets the multiple of this barcode to 6 before the cart opens, so the update is in place
		// for the first scan.
		db.execSQL("UPDATE apps_pos_eans SET canmul = 6 WHERE codean = '8400000000011'");
		StandardStyleCartActivity cart = open("TK");
		StandardStyleCartActivityTest.scan(cart, "8400000000011");
		StandardStyleCartActivityTest.scan(cart, "8400000000011");
		// Two scans × 6 = 12 units, and 12 units at 1.2 give the net 14.4.
		assertEquals("12", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000011"));
		assertEquals("14.4", value(db, "SELECT impnet FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000011"));
	}

	@Test
	public void articleScannedBeforeTheDocumentTypeIsAddedOnceTheTypeIsChosen() {
		// No tipdoc, so the first scan cannot place the line yet and instead starts the document
		// type list for a result.
		StandardStyleCartActivity cart = open(null);
		StandardStyleCartActivityTest.scan(cart, "8400000000035");
		ShadowActivity.IntentForResult choose = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals(TipDocListActivity.class.getName(), choose.intent.getComponent().getClassName());

		// The list is built from the recorded intent and its first row is clicked. Its result code
		// and intent are then handed back to the cart by hand, as the platform would deliver them.
		TipDocListActivity types = Robolectric.buildActivity(TipDocListActivity.class, choose.intent).setup().get();
		idle();
		ListView list = types.getListView();
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		shadowOf(cart).receiveResult(choose.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		idle();

		// Row 0 of the list is TK here, and once the type is set the earlier article is added as
		// one unit.
		assertEquals("TK", cart.getTicketObject().getDocumentType());
		assertEquals("1", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000035"));
	}

	@Test
	public void tappingAPaymentRemovesThatPayment() {
		StandardStyleCartActivity cart = open("TK");
		StandardStyleCartActivityTest.scan(cart, "8400000000035");
		CartCheckOutActivity checkout = checkout(cart);
		// The item costs 1.00, so 0,40 by card plus 2 in cash cover it and item 21 becomes
		// visible.
		CartCheckOutActivityTest.pay(checkout, "CARD", "0,40");
		CartCheckOutActivityTest.pay(checkout, "CASH", "2");
		assertTrue(menuItem(checkout, 21).isVisible());

		ListView payments = (ListView) checkout.findViewById(R.id.payments_list_id);
		// Position 2 is the row of the cash payment, as the remaining group_concat of only CARD
		// shows. The click removes it, leaving 0.40 of 1.00 paid.
		payments.performItemClick(null, 2, 0);
		idle();
		assertEquals("CARD", value(db, "SELECT group_concat(pay_type) FROM apps_pos_ticketc_open"));
		assertTrue("0.40 of 1.00 left", !menuItem(checkout, 21).isVisible());
	}

	@Test
	public void invoiceGetsItsNumberAndPrintsTheTaxOfEachRate() throws Exception {
		StandardStyleCartActivity cart = open("FA");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		StandardStyleCartActivityTest.scan(cart, "8400000000035");
		CartCheckOutActivity checkout = checkout(cart);
		// Item 22 closes the invoice: the header moves to the closed table with its numfac, and
		// printing starts.
		menu(checkout, 22);

		assertEquals("T01F1", value(db, "SELECT numfac FROM apps_pos_ticketh_close WHERE serie = 'D' AND numero = 1"));
		Intent print = shadowOf(checkout).getNextStartedActivity();
		assertEquals(2, print.getIntExtra("num_copies", 0));
		String ticket = new String(java.nio.file.Files.readAllBytes(new java.io.File(print.getStringArrayExtra("files_name")[0]).toPath()), "ISO-8859-1");
		// 4.50 at 12 % and 1.00 at 21 %, tax included: each rate prints its base
		assertTrue(ticket, ticket.contains("12%") && ticket.contains("4,02"));
		assertTrue(ticket, ticket.contains("21%") && ticket.contains("0,83"));
		// 4.50 / 1.12 = 4.0179 and 1.00 / 1.21 = 0.8264 sum to 4.8443, printed 4,84, whereas the
		// rounded bases 4,02 + 0,83 would give 4,85.
		assertTrue(ticket, ticket.contains("4,84"));
		assertTrue(ticket, !ticket.contains("10%"));
	}

	@Test
	public void cardPaymentOverTheTotalCannotBeClosed() {
		StandardStyleCartActivity cart = open("TK");
		StandardStyleCartActivityTest.scan(cart, "8400000000035");
		CartCheckOutActivity checkout = checkout(cart);
		CartCheckOutActivityTest.pay(checkout, "CARD", "5");
		assertTrue("card 5.00 for 1.00", !menuItem(checkout, 21).isVisible());
		// A card payment of 5 against 1.00 is refused with this toast, so item 21 stays hidden.
		assertEquals("Payment CARD not permited", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void documentForACustomerAsksTheCustomerFirstAndSellsAtItsRate() {
		StandardStyleCartActivity cart = open("CL");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		// For a CL document the scan only opens the header dialog. The ticket line table stays
		// empty until the customer is given.
		assertEquals(0, PosFixture.count(db, "apps_pos_ticketl_open"));

		// the header form asks the customer; its OK adds the scanned article
		android.app.AlertDialog header = (android.app.AlertDialog) talverix.android.apps.modules.pos.PosScreens.latestDialog();
		android.widget.EditText customer = findEdit(header.getWindow().getDecorView());
		customer.setText("C1");
		header.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("C1", value(db, "SELECT codcli FROM apps_pos_ticketh_open WHERE numero = 1"));
		// The line is priced at 2, the customer's rate, where the credit-note test saw -2.5 for
		// the same code.
		assertEquals("2", value(db, "SELECT precio FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
	}

	/**
	 * Depth-first search returning the first EditText in pre-order under root, root included, or
	 * null when the tree holds none.
	 */
	private static android.widget.EditText findEdit(android.view.View root) {
		if (root instanceof android.widget.EditText) return (android.widget.EditText) root;
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.widget.EditText found = findEdit(((android.view.ViewGroup) root).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
