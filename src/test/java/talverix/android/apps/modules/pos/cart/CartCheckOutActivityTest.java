/*
 * Drives the cart and checkout screens end to end in Robolectric, over the database PosFixture
 * builds with a TK sale holding two lattes and a water. Started activities are not launched by
 * Robolectric. So each test builds the checkout from the intent the cart started, and feeds
 * results back with receiveResult in the order the real screens would. The assertions check the
 * ticket's move out of the open tables, the stock decrease, the files and extras handed to the
 * printer manager, the payment gateway and the mail chooser.
 */
package talverix.android.apps.modules.pos.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.apps.R;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.apps.modules.pos.cart.payment.CartItem;
import talverix.android.apps.print.FormaterBuffers;
import talverix.android.jdbc.sqlite.DatabaseManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.count;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;
import static talverix.android.apps.modules.pos.PosScreens.menu;
import static talverix.android.apps.modules.pos.PosScreens.menuItem;

/**
 * Check out and reprint: a ticket built in the cart is paid in the checkout, closed into the
 * close and print tables with its stock decreased, printed through the printer manager's intent,
 * and printed again from the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CartCheckOutActivityTest {

	/**
	 * Ids of the checkout's own options-menu entries, used with menu() to select them and
	 * menuItem() to read their visibility.
	 */
	private static final int CLOSE = 21;
	private static final int PRINT = 22;
	private static final int MAIL = 23;
	private static final int GIFT = 24;

	private DatabaseManager db;
	private StandardStyleCartActivity cart;

	@Before
	public void setUp() throws Exception {
		// View mode 1 is the value written into apps_pos_terminal_config.cart_viewmode.
		db = PosFixture.setUp(1);
		// TK is the plain sale type from the fixture, with one copy and series A.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class).putExtra("tipdoc", "TK");
		// setup() runs the activity through create, start and resume, so its menu and views exist
		// before the scans.
		cart = Robolectric.buildActivity(StandardStyleCartActivity.class, intent).setup().get();
		idle();
		// two lattes (2 x 2.50 less 10 %) and a water: 5.50
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		// The second latte scan is the same EAN; the print table later holds only two lines for
		// three scans, so the two lattes share one line.
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		StandardStyleCartActivityTest.scan(cart, "8400000000035");
	}

	/** the total entry of the cart starts the checkout; returns it built from the cart's intent */
	private CartCheckOutActivity checkout(StandardStyleCartActivity from, int menuId) {
		// The cart starts the checkout for a result. The helper checks the target class, then
		// builds the activity from that same intent, so the checkout sees exactly the extras the
		// cart sent.
		menu(from, menuId);
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(CartCheckOutActivity.class.getName(), started.intent.getComponent().getClassName());
		CartCheckOutActivity checkout = Robolectric.buildActivity(CartCheckOutActivity.class, started.intent).setup().get();
		idle();
		return checkout;
	}

	/** taps a payment method in the gallery and types the amount on its keypad */
	static void pay(CartCheckOutActivity checkout, String method, String amount) {
		// Finds the gallery position whose item code equals method; if the code is absent,
		// position stays -1 and that is what gets clicked.
		Gallery gallery = (Gallery) checkout.findViewById(R.id.cart_checkout_gallery);
		int position = -1;
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (method.equals(((CartItem) gallery.getAdapter().getItem(i)).getCode())) position = i;
		}
		// The click opens a keypad dialog. The amount goes into its first EditText, found
		// depth-first, and the positive button confirms it as a payment.
		gallery.performItemClick(null, position, position);
		idle();
		AlertDialog keypad = (AlertDialog) latestDialog();
		findEdit(keypad.getWindow().getDecorView()).setText(amount);
		keypad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Depth-first search returning the first EditText in child order, or null when the tree has
	 * none.
	 */
	private static EditText findEdit(View root) {
		if (root instanceof EditText) return (EditText) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = findEdit(((ViewGroup) root).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * A partial payment must keep Close hidden; once payments reach the total, closing moves
	 * everything and updates stock.
	 */
	@Test
	public void paymentShortOfTotalBlocksCloseThenCloseMovesTicketAndDecreasesStock() {
		CartCheckOutActivity checkout = checkout(cart, CartActivity.ID_MENU_TOTAL);
		// compareTo rather than equals, so 5.50 matches whatever scale the total carries.
		assertEquals(0, checkout.getPrintFormat().getTotal().compareTo(new java.math.BigDecimal("5.50")));

		pay(checkout, "CARD", "3");
		// 3.00 paid against 5.50 leaves 2.50 owing, so the close entry stays hidden and the ticket
		// stays in the open table.
		assertFalse("3.00 of 5.50 paid", menuItem(checkout, CLOSE).isVisible());
		assertEquals(1, count(db, "apps_pos_ticketh_open"));

		pay(checkout, "CASH", "5");
		// 3 + 5 = 8.00 now covers 5.50, so Close appears.
		assertTrue(menuItem(checkout, CLOSE).isVisible());
		menu(checkout, CLOSE);

		// the ticket, its lines and its payments left the open tables for the close and print ones
		assertEquals(0, count(db, "apps_pos_ticketh_open"));
		assertEquals(0, count(db, "apps_pos_ticketl_open"));
		assertEquals(0, count(db, "apps_pos_ticketc_open"));
		// The closed header keeps estado 0.
		assertEquals("0", value(db, "SELECT estado FROM apps_pos_ticketh_close WHERE numero = 1"));
		assertEquals(2, count(db, "apps_pos_ticketl_print"));
		// Payments are stored as entered, 3 and 5, summing to 8.00 rather than the 5.50 total.
		assertEquals(8.0, Double.parseDouble(value(db, "SELECT SUM(pay_amount) FROM apps_pos_ticketc_close")), 0.001);
		// 10 in stock less the two lattes sold.
		assertEquals("8", value(db, "SELECT stock FROM apps_pos_stock WHERE codean = ?", "8400000000028"));
		assertEquals("9", value(db, "SELECT stock FROM apps_pos_stock WHERE codean = ?", "8400000000035"));

		// the checkout hands the printed ticket back; the cart starts a new ticket
		assertTrue(checkout.isFinishing());
		// The printed ticket comes back to the cart in the result intent under print_holder.
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
		Intent result = shadowOf(checkout).getResultIntent();
		FormaterBuffers printed = result.getParcelableExtra("print_holder");
		assertTrue(printed.getAsText().toString().contains("Latte"));
		// Robolectric does not deliver the result to the cart, so it is passed on by hand.
		shadowOf(cart).receiveResult(new Intent(cart, CartCheckOutActivity.class), Activity.RESULT_OK, result);
		idle();
		// After the result, the cart's ticket number is back to 0.
		assertEquals(0, cart.getTicketObject().getTicketNumber());
		assertNotNull(menuItem(cart, CartActivity.ID_MENU_TICKET_REPRINT));
	}

	@Test
	public void printClosesAndSendsTheTicketToThePrinterThenReprintsAndGiftPrints() throws Exception {
		CartCheckOutActivity checkout = checkout(cart, CartActivity.ID_MENU_TOTAL);
		pay(checkout, "CASH", "10");
		menu(checkout, PRINT);

		// Print starts the printer manager by class name, with a copy count and the file paths.
		Intent print = shadowOf(checkout).getNextStartedActivity();
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity", print.getComponent().getClassName());
		// One copy, matching num_copies of type TK in the fixture.
		assertEquals(1, print.getIntExtra("num_copies", 0));
		String ticket = new String(Files.readAllBytes(new File(print.getStringArrayExtra("files_name")[0]).toPath()), "ISO-8859-1");
		// The printed total uses a decimal comma, 5,50.
		assertTrue(ticket, ticket.contains("Latte") && ticket.contains("5,50"));
		assertEquals(1, count(db, "apps_pos_ticketh_print"));

		// the printer manager returns: the checkout hands the ticket back to the cart
		shadowOf(checkout).receiveResult(print, Activity.RESULT_OK, new Intent());
		idle();
		Intent result = shadowOf(checkout).getResultIntent();
		shadowOf(cart).receiveResult(new Intent(cart, CartCheckOutActivity.class), Activity.RESULT_OK, result);
		idle();

		// Reprint the last ticket from the cart
		CartCheckOutActivity reprint = checkout(cart, CartActivity.ID_MENU_TICKET_REPRINT);
		menu(reprint, PRINT);
		Intent again = shadowOf(reprint).getNextStartedActivity();
		String copy = new String(Files.readAllBytes(new File(again.getStringArrayExtra("files_name")[0]).toPath()), "ISO-8859-1");
		assertTrue(copy.contains("Latte"));

		// Recall the closed ticket, view it and print it as a gift ticket without prices
		menu(cart, CartActivity.ID_MENU_TICKET_RECALL);
		// The recall dialog lists closed tickets by number; ticket 1 is the one closed above.
		talverix.android.apps.modules.pos.PosScreens.findByText(latestDialog().getWindow().getDecorView(), "1").performClick();
		idle();
		// A recalled closed ticket is shown read-only.
		assertFalse(cart.isEditable());
		CartCheckOutActivity view = checkout(cart, CartActivity.ID_MENU_TICKET_PRINT);
		// The gift entry is visible when a closed ticket is viewed.
		assertTrue(menuItem(view, GIFT).isVisible());
		menu(view, GIFT);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent gift = shadowOf(view).getNextStartedActivity();
		String giftTicket = new String(Files.readAllBytes(new File(gift.getStringArrayExtra("files_name")[0]).toPath()), "ISO-8859-1");
		// The gift ticket names the item but not the total 5,50.
		assertTrue(giftTicket, giftTicket.contains("Latte") && !giftTicket.contains("5,50"));

		// gift tickets by units: one ticket for each unit sold, with that line only
		menu(view, GIFT);
		((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		String[] units = shadowOf(view).getNextStartedActivity().getStringArrayExtra("files_name");
		// Three files for three units: two lattes and one water.
		assertEquals(3, units.length);
		String lastUnit = new String(Files.readAllBytes(new File(units[2]).toPath()), "ISO-8859-1");
		// The third file holds the water alone, since the lattes' units come first.
		assertTrue(lastUnit, lastUnit.contains("Water") && !lastUnit.contains("Latte"));
	}

	@Test
	public void printWithAGatewayPaymentPrintsOnceTheGatewayApproves() throws Exception {
		// Marks CARD as a gateway method, so paying with it has to be approved before printing.
		db.execSQL("UPDATE apps_pos_payments_v SET pay_gateway = 1 WHERE pay_code = 'CARD'");
		CartCheckOutActivity checkout = checkout(cart, CartActivity.ID_MENU_TOTAL);
		// The exact total is typed with a decimal comma.
		pay(checkout, "CARD", "5,50");
		menu(checkout, PRINT);

		// Print first starts the gateway action for a result instead of the printer.
		Intent gateway = shadowOf(checkout).getNextStartedActivityForResult().intent;
		assertEquals("talverix.android.pay.PAYMENT_GATEWAY", gateway.getAction());
		// An approval is a RESULT_OK result whose extra_payment_status is true.
		shadowOf(checkout).receiveResult(gateway, Activity.RESULT_OK, new Intent().putExtra("extra_payment_status", true));
		idle();

		// the approved ticket is printed, not only handed back
		Intent print = shadowOf(checkout).getNextStartedActivity();
		// Guards against an implicit intent before its class name is read.
		assertNotNull("the ticket goes to the printer", print.getComponent());
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity", print.getComponent().getClassName());
		assertEquals(1, count(db, "apps_pos_ticketh_print"));
	}

	@Test
	public void opensTheCashDrawerThroughThePrinterAndLogsIt() throws Exception {
		// The cash drawer entry prints from the cart itself, through the printer manager, and
		// awaits its result.
		menu(cart, CartActivity.ID_MENU_OPEN_CASHDRAWER);
		ShadowActivity.IntentForResult print = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity", print.intent.getComponent().getClassName());
		// Read as raw bytes, not text, to inspect the opening sequence.
		byte[] kick = Files.readAllBytes(new File(print.intent.getStringArrayExtra("files_name")[0]).toPath());
		assertEquals(27, kick[0]);
		// Nothing is logged until the printer manager returns.
		assertEquals(0, count(db, "apps_pos_cashdrawer_open"));

		shadowOf(cart).receiveResult(print.intent, Activity.RESULT_OK, new Intent());
		idle();
		// After the return, the log row carries the fixture's terminal id.
		assertEquals(PosFixture.TERMINAL, value(db, "SELECT terminal_id FROM apps_pos_cashdrawer_open"));
	}

	@Test
	public void mailClosesTheTicketAndSendsItAsHtml() throws Exception {
		CartCheckOutActivity checkout = checkout(cart, CartActivity.ID_MENU_TOTAL);
		pay(checkout, "CASH", "10");
		// The mail entry shows once 10 covers the 5.50 total.
		assertTrue(menuItem(checkout, MAIL).isVisible());
		menu(checkout, MAIL);

		Intent chooser = shadowOf(checkout).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent, whose EXTRA_STREAM points at the HTML file written
		// for the ticket.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		android.net.Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		String html = new String(Files.readAllBytes(new File(attached.getPath()).toPath()), "UTF-8");
		assertTrue(html, html.contains("Latte"));
		assertEquals(1, count(db, "apps_pos_ticketh_close"));
		// The checkout sets RESULT_OK when the chooser starts.
		assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
	}
}
