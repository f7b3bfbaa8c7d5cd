/*
 * Drives the cash cycle end to end: the keypad opening amount, the counted amount of each payment
 * mode, the server audit, the printed report and the move to the closed tables. setUp starts a
 * server through StandInFixture and loads it with the open cash tables, two closed ticket
 * payments, sync entries for both open tables and the audit script. It then sets up the local
 * fixture, and tearDown stops the server. Each screen is built by the test from the intent the
 * previous one recorded, and results go back through receiveResult in the order the real flow
 * uses.
 */
package talverix.android.apps.modules.pos.cash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.activity.soap.SOAPAPPRunSyncGroup;
import talverix.android.apps.R;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.count;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;
import static talverix.android.apps.modules.pos.PosScreens.menu;

/**
 * Cash: the opening amount typed on the keypad, the counted amounts of the close, the server
 * verification, the printed audit and the move of the open cash into the closed tables.
 */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {

	private DatabaseManager db;
	/**
	 * Started before the local fixture in setUp and stopped in tearDown, so each test starts a
	 * server of its own.
	 */
	private StandInFixture server;

	@Before
	public void setUp() throws Exception {
		// The audit script loaded next writes into each counted line 'difference ' plus the
		// counted amount less the closed-ticket payments of that type, with the opening amount
		// added for CASH. It then clears the message where the difference is 0.00.
		server = StandInFixture.start();
		// the server's audit compares what was counted with the payments of the tickets closed since the opening
		server.sql("CREATE TABLE apps_pos_cajah_open (terminal_id VARCHAR(10), numseq INTEGER, login_code VARCHAR(10), date_open TIMESTAMP,"
				+ " open_amount DECIMAL(12,2), PRIMARY KEY (terminal_id, numseq));"
				+ "CREATE TABLE apps_pos_cajal_open (terminal_id VARCHAR(10), numseq INTEGER, type_payment VARCHAR(10), amount DECIMAL(12,2),"
				+ " status_message VARCHAR(255), PRIMARY KEY (terminal_id, numseq, type_payment));"
				+ "CREATE TABLE apps_pos_ticketc_close (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, seqno INTEGER, pay_type VARCHAR(10),"
				+ " pay_amount DECIMAL(12,2), pay_auth VARCHAR(40));"
				+ "INSERT INTO apps_pos_ticketc_close VALUES ('T01', 'A', 1, 1, 'CASH', 25.00, NULL), ('T01', 'A', 2, 1, 'CARD', 47.50, NULL);"
				+ "INSERT INTO soap_sync_table (table_name, table_dbms, source_table, table_mode, table_column_pk) VALUES"
				+ " ('apps_pos_cajah_open', 'demo', 'apps_pos_cajah_open', 'U', 'terminal_id,numseq'),"
				+ " ('apps_pos_cajal_open', 'demo', 'apps_pos_cajal_open', 'U', 'terminal_id,numseq,type_payment');"
				+ "INSERT INTO soap_script (script_code, script_sql) VALUES ('apps_pos_cajah_arqueo', '"
				+ "UPDATE apps_pos_cajal_open l SET status_message = ''difference '' || CAST(l.amount - (COALESCE((SELECT SUM(c.pay_amount)"
				+ " FROM apps_pos_ticketc_close c WHERE c.terminal_id = l.terminal_id AND c.pay_type = l.type_payment), 0)"
				+ " + CASE WHEN l.type_payment = ''CASH'' THEN (SELECT h.open_amount FROM apps_pos_cajah_open h"
				+ " WHERE h.terminal_id = l.terminal_id AND h.numseq = l.numseq) ELSE 0 END) AS DECIMAL(12,2));"
				+ "UPDATE apps_pos_cajal_open SET status_message = NULL WHERE status_message = ''difference 0.00''')");
		db = PosFixture.setUp(1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Focuses the amount input, then presses the keypad button whose text is each character in
	 * turn, so "150" is three presses.
	 */
	private static void type(CashActivity cash, String keys) {
		cash.amountInput.requestFocus();
		for (char key : keys.toCharArray()) {
			findByText(cash, String.valueOf(key)).performClick();
		}
	}

	/**
	 * Same depth-first first match: pre-order, root included, null when none.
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

	/** a payment mode of the close screen's gallery, counted on its amount dialog */
	private static void countMode(CashCloseActivity close, String mode, String amount) {
		// Finds the mode's gallery position by its code. With no match the position stays -1, and
		// that is what gets clicked.
		Gallery gallery = find(close.getWindow().getDecorView(), Gallery.class);
		int position = -1;
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			if (mode.equals(((CashCloseActivity.PaymentMode) gallery.getAdapter().getItem(i)).getCode())) position = i;
		}
		gallery.performItemClick(null, position, position);
		idle();
		AlertDialog dialog = (AlertDialog) latestDialog();
		// The amount goes into the dialog's first EditText, and the positive button stores it as a
		// counted line.
		find(dialog.getWindow().getDecorView(), EditText.class).setText(amount);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void opensCashThenCountsVerifiesPrintsAndClosesIt() throws Exception {
		CashActivity cash = Robolectric.buildActivity(CashActivity.class).setup().get();
		type(cash, "150");
		cash.findViewById(R.id.pos_cash_open).performClick();
		idle();
		// Opening finishes the activity and stores 150 as the header of sequence 1.
		assertTrue(cash.isFinishing());
		assertEquals("150", value(db, "SELECT open_amount FROM apps_pos_cajah_open WHERE terminal_id = ? AND numseq = 1", PosFixture.TERMINAL));

		// back to the cash: the amount is shown again, and the close starts from it
		CashActivity again = Robolectric.buildActivity(CashActivity.class).setup().get();
		// A second CashActivity finds the open cash and shows its amount as a double, hence
		// "150.0". It passes the same text to the close screen.
		assertEquals("150.0", again.amountInput.getText().toString());
		again.findViewById(R.id.pos_cash_close).performClick();
		idle();
		Intent toClose = shadowOf(again).getNextStartedActivity();
		assertEquals("150.0", toClose.getStringExtra("amount"));

		CashCloseActivity close = Robolectric.buildActivity(CashCloseActivity.class, toClose).setup().get();
		idle();
		countMode(close, "CASH", "180");
		// A comma is accepted as decimal separator: "42,5" is stored as 42.5.
		countMode(close, "CARD", "42,5");
		assertEquals("180", value(db, "SELECT amount FROM apps_pos_cajal_open WHERE type_payment = 'CASH' AND numseq = 1"));
		assertEquals("42.5", value(db, "SELECT amount FROM apps_pos_cajal_open WHERE type_payment = 'CARD'"));

		// verification runs the server's audit script on the two open tables
		close.findViewById(R.id.pos_cash_verify).performClick();
		idle();
		// Verifying starts the sync activity for result with the audit script name. The test
		// builds it, waits until it finishes its server round trip, and forwards its result to the
		// close screen.
		ShadowActivity.IntentForResult verify = shadowOf(close).getNextStartedActivityForResult();
		assertEquals("talverix.android.activity.soap.SOAPAPPRunSyncGroup", verify.intent.getComponent().getClassName());
		assertEquals("apps_pos_cajah_arqueo", verify.intent.getStringExtra("script"));
		SOAPAPPRunSyncGroup sync = Robolectric.buildActivity(SOAPAPPRunSyncGroup.class, verify.intent).setup().get();
		StandInFixture.await(() -> sync.isFinishing());
		shadowOf(close).receiveResult(verify.intent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
		idle();
		// The script computes counted less expected: CASH is 180.00 − (150.00 + 25.00) and CARD is
		// 42.50 − 47.50. A zero difference would leave no message.
		AlertDialog outcome = (AlertDialog) latestDialog();
		String message = ((android.widget.TextView) outcome.findViewById(android.R.id.message)).getText().toString();
		// 150.00 opened plus 25.00 cash taken, 180.00 counted; 47.50 by card, 42.50 counted
		assertTrue(message, message.contains("CASH:difference 5.00") && message.contains("CARD:difference -5.00"));

		// print, then the printer manager gets the audit file and the cash is closed
		outcome.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		ShadowActivity.IntentForResult toPrint = shadowOf(close).getNextStartedActivityForResult();
		CashPrintActivity print = Robolectric.buildActivity(CashPrintActivity.class, toPrint.intent).setup().get();
		// Menu item 1 of the print screen hands the audit file to the printer manager.
		menu(print, 1);
		Intent printer = shadowOf(print).getNextStartedActivity();
		assertEquals("talverix.android.activity.printers.PrinterManagerActivity", printer.getComponent().getClassName());
		String audit = new String(Files.readAllBytes(new File(printer.getStringExtra("file_name")).toPath()), "ISO-8859-1");
		assertTrue(audit, audit.contains("CASH: 180") && audit.contains("CARD:difference -5.00"));
		assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());
		// Printing alone closes nothing: the open header stays until the close screen receives the
		// print result.
		assertEquals(1, count(db, "apps_pos_cajah_open"));

		shadowOf(close).receiveResult(toPrint.intent, Activity.RESULT_OK, new Intent());
		idle();
		// Once RESULT_OK comes back, both open tables are emptied, the two counted lines move to
		// apps_pos_cajal_close, and the closed header gets its date_close.
		assertEquals(0, count(db, "apps_pos_cajah_open"));
		assertEquals(0, count(db, "apps_pos_cajal_open"));
		assertEquals(2, count(db, "apps_pos_cajal_close"));
		assertTrue(value(db, "SELECT date_close FROM apps_pos_cajah_close WHERE numseq = 1") != null);
		assertTrue(close.isFinishing());
	}
}
