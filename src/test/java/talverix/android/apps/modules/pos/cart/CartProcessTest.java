package talverix.android.apps.modules.pos.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import talverix.android.activity.soap.SOAPAPPRunSyncGroup;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.count;
import static talverix.android.apps.modules.pos.PosFixture.value;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.latestDialog;
import static talverix.android.apps.modules.pos.PosScreens.menu;

/**
 * Process a ticket on the server: an order (document type with request) goes through the
 * request tables to the stand-in server, whose script apps_pos_ticketh_request_call answers it;
 * the answered ticket comes back to the open tables and goes on to the checkout, or is held with
 * the server's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CartProcessTest {

	private StandInFixture server;
	private DatabaseManager db;
	private StandardStyleCartActivity cart;

	@Before
	public void setUp() throws Exception {
		// The server gets request tables keyed by terminal, series and number (plus seqno for
		// lines), and a stock of 2 for the latte EAN. It also gets sync entries in mode U naming
		// those key columns, and the script the cart calls.
		server = StandInFixture.start();
		server.sql("CREATE TABLE apps_pos_ticketh_request (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, tipdoc VARCHAR(5),"
				+ " hardware_id VARCHAR(40), login_code VARCHAR(10), estado SMALLINT, fecini TIMESTAMP, fecfin TIMESTAMP, numfac VARCHAR(20),"
				+ " sign_hash VARCHAR(255), coment VARCHAR(255), codcli VARCHAR(20), codalm VARCHAR(10), docori VARCHAR(20),"
				+ " PRIMARY KEY (terminal_id, serie, numero));"
				+ "CREATE TABLE apps_pos_ticketl_request (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, seqno INTEGER,"
				+ " indgen SMALLINT, codean VARCHAR(20), cantid_1 INTEGER, precio DECIMAL(12,2), descuen DECIMAL(5,2), impnet DECIMAL(12,2),"
				+ " linori INTEGER, linpro INTEGER, linpack INTEGER, imppro DECIMAL(12,2), tax_code VARCHAR(5),"
				+ " PRIMARY KEY (terminal_id, serie, numero, seqno));"
				+ "CREATE TABLE pos_stock (codean VARCHAR(20) PRIMARY KEY, available INTEGER);"
				+ "INSERT INTO pos_stock VALUES ('8400000000028', 2);"
				+ "INSERT INTO soap_sync_table (table_name, table_dbms, source_table, table_mode, table_column_pk) VALUES"
				+ " ('apps_pos_ticketh_request', 'demo', 'apps_pos_ticketh_request', 'U', 'terminal_id,serie,numero'),"
				+ " ('apps_pos_ticketl_request', 'demo', 'apps_pos_ticketl_request', 'U', 'terminal_id,serie,numero,seqno');"
				// the server serves what its stock holds and says so when it cannot serve a line in full
				+ "INSERT INTO soap_script (script_code, script_sql) VALUES ('apps_pos_ticketh_request_call', '"
				+ "UPDATE apps_pos_ticketh_request h SET coment = ''Short of stock'', estado = 1 WHERE EXISTS (SELECT 1 FROM apps_pos_ticketl_request l"
				+ " JOIN pos_stock s ON s.codean = l.codean WHERE l.numero = h.numero AND l.cantid_1 > s.available);"
				+ "UPDATE apps_pos_ticketh_request h SET coment = NULL, estado = 0 WHERE NOT EXISTS (SELECT 1 FROM apps_pos_ticketl_request l"
				+ " JOIN pos_stock s ON s.codean = l.codean WHERE l.numero = h.numero AND l.cantid_1 > s.available)')");
		// The local fixture is set up only after the server has its tables.
		db = PosFixture.setUp(1);
		// PR is the fixture's document type with request 1.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class).putExtra("tipdoc", "PR");
		cart = Robolectric.buildActivity(StandardStyleCartActivity.class, intent).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		// Stopped after every test, so each test starts a fresh server.
		server.stop();
	}

	/** the total entry of an order runs the server's script through the group sync, then hands its result back */
	private void process() throws Exception {
		// On a request type, the total entry starts the group sync for a result, naming the server
		// script in its script extra.
		menu(cart, CartActivity.ID_MENU_TOTAL);
		ShadowActivity.IntentForResult started = shadowOf(cart).getNextStartedActivityForResult();
		assertEquals("apps_pos_ticketh_request_call", started.intent.getStringExtra("script"));
		SOAPAPPRunSyncGroup sync = Robolectric.buildActivity(SOAPAPPRunSyncGroup.class, started.intent).setup().get();
		// The sync runs off the main thread, so the test waits until the activity finishes before
		// reading its result.
		StandInFixture.await(() -> sync.isFinishing());
		// The sync's result code and intent are forwarded unchanged, as Robolectric would not
		// deliver them.
		shadowOf(cart).receiveResult(started.intent, shadowOf(sync).getResultCode(), shadowOf(sync).getResultIntent());
		idle();
	}

	@Test
	public void orderTheServerServesGoesOnToTheCheckout() throws Exception {
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		StandardStyleCartActivityTest.scan(cart, "8400000000028");
		process();

		// The count is read as a Number, since its Java type depends on the server's driver.
		assertEquals(1L, ((Number) server.scalar("SELECT COUNT(*) FROM apps_pos_ticketh_request WHERE estado = 0")).longValue());
		// After the round trip, the local request table is empty again and the answered ticket is
		// back in the open tables.
		assertEquals(0, count(db, "apps_pos_ticketh_request"));
		assertEquals("0", value(db, "SELECT estado FROM apps_pos_ticketh_open WHERE numero = 1"));
		assertNull(value(db, "SELECT coment FROM apps_pos_ticketh_open WHERE numero = 1"));
		assertEquals("2", value(db, "SELECT cantid_1 FROM apps_pos_ticketl_open WHERE codean = ?", "8400000000028"));
		// A served order goes straight on to the checkout.
		Intent checkout = shadowOf(cart).getNextStartedActivity();
		assertEquals(CartCheckOutActivity.class.getName(), checkout.getComponent().getClassName());
	}

	@Test
	public void orderTheServerCannotServeIsHeldWithItsComment() throws Exception {
		for (int i = 0; i < 3; i++) {
			StandardStyleCartActivityTest.scan(cart, "8400000000028");
		}
		process();

		// The held state is written back to the local open header.
		assertEquals("1", value(db, "SELECT estado FROM apps_pos_ticketh_open WHERE numero = 1"));
		// The server's comment is shown in a dialog.
		AlertDialog held = (AlertDialog) latestDialog();
		assertNotNull(findByText(held.getWindow().getDecorView(), "Short of stock"));
		// a ticket the server held is not offered the way on to the checkout
		assertTrue(held.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() != View.VISIBLE);
		// Drains every intent the cart started and checks that none targets the checkout.
		for (Intent next; (next = shadowOf(cart).getNextStartedActivity()) != null;) {
			assertTrue(next.toString(), !CartCheckOutActivity.class.getName().equals(next.getComponent().getClassName()));
		}
	}
}
