/*
 * Runs the closed-ticket list against a SOAP server started by StandInFixture. The test creates
 * the server's tables and sync rules, then runs SOAPAPPGetSyncTables once so the local tables
 * exist. It inserts two closed tickets locally and opens SyncTicketActivity from the cart menu. A
 * long press must start the table sync for the pressed ticket and the stock. The sync helper
 * drives that screen to its finished dialog before the result is handed back to the list. The
 * server tables and rules have to be in place before the first sync builds the local copies.
 */
package talverix.android.apps.modules.pos.ticket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import talverix.android.activity.soap.SOAPAPPGetSyncTables;
import talverix.android.apps.modules.pos.PosFixture;
import talverix.android.apps.modules.pos.cart.CartActivity;
import talverix.android.apps.modules.pos.cart.StandardStyleCartActivity;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static talverix.android.apps.modules.pos.PosFixture.insert;
import static talverix.android.apps.modules.pos.PosScreens.findByText;
import static talverix.android.apps.modules.pos.PosScreens.idle;
import static talverix.android.apps.modules.pos.PosScreens.menu;

/**
 * Closed tickets: the list of the tickets closed on this device, valid and cancelled, and the
 * upload of one of them, with the stock, that a long press asks of the table sync (run against
 * the stand-in server).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTicketActivityTest {

	private StandInFixture f;

	/**
	 * Runs after every test, and the null check covers a test that failed before the field was
	 * assigned.
	 */
	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void listsClosedTicketsAndAsksTheSyncToUploadOne() throws Exception {
		f = StandInFixture.start();
		f.login();
		// Server tables: ticket headers keyed by terminal, series and number, and stock keyed by
		// EAN and warehouse. The sync rules give the ticket table mode U and the stock table mode
		// M.
		f.sql("CREATE TABLE apps_pos_ticketh_close (terminal_id VARCHAR(10), serie VARCHAR(5), numero INTEGER, tipdoc VARCHAR(5),"
				+ " hardware_id VARCHAR(40), login_code VARCHAR(10), estado SMALLINT, fecini TIMESTAMP, fecfin TIMESTAMP, numfac VARCHAR(20),"
				+ " sign_hash VARCHAR(255), coment VARCHAR(255), codcli VARCHAR(20), codalm VARCHAR(10), docori VARCHAR(20),"
				+ " PRIMARY KEY (terminal_id, serie, numero));"
				+ "CREATE TABLE apps_pos_stock (codean VARCHAR(20), codart VARCHAR(20), whs_code VARCHAR(10), stock INTEGER,"
				+ " date_to_sync TIMESTAMP, PRIMARY KEY (codean, whs_code));"
				// the tickets' sync rule names no key columns: the server sends its key column list blank
				+ "INSERT INTO soap_sync_table (table_name, table_dbms, table_mode, table_column_pk) VALUES"
				+ " ('apps_pos_ticketh_close', 'demo', 'U', NULL), ('apps_pos_stock', 'demo', 'M', 'codean,whs_code')");
		DatabaseManager db = PosFixture.setUp(1);
		// an earlier sync made the local tables and their sync metadata
		sync(new Intent(RuntimeEnvironment.getApplication(), SOAPAPPGetSyncTables.class)
				.putExtra("tables", new String[] { "apps_pos_ticketh_close", "apps_pos_stock" }));
		long now = System.currentTimeMillis();
		// Two tickets: the one with estado 0 is listed as VALID and the one with estado 1 as
		// CANCEL.
		insert(db, "apps_pos_ticketh_close", "terminal_id", PosFixture.TERMINAL, "serie", "A", "numero", 1, "tipdoc", "TK",
				"estado", 0, "fecini", now, "fecfin", now);
		insert(db, "apps_pos_ticketh_close", "terminal_id", PosFixture.TERMINAL, "serie", "A", "numero", 2, "tipdoc", "TK",
				"estado", 1, "fecini", now, "fecfin", now);

		StandardStyleCartActivity cart = Robolectric.buildActivity(StandardStyleCartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StandardStyleCartActivity.class).putExtra("tipdoc", "TK")).setup().get();
		idle();
		// The ticket list is started for result from the cart, and the test builds the activity
		// from that captured intent.
		menu(cart, CartActivity.ID_MENU_TICKET_SYNC_LIST);
		SyncTicketActivity tickets = Robolectric.buildActivity(SyncTicketActivity.class,
				shadowOf(cart).getNextStartedActivityForResult().intent).setup().get();
		idle();
		// The list is the first child of the content view's first child, which ties this lookup to
		// the activity's layout.
		ViewGroup content = (ViewGroup) ((ViewGroup) tickets.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) content.getChildAt(0);
		assertEquals(2, list.getAdapter().getCount());
		assertNotNull(findByText(tickets, "VALID"));
		assertNotNull(findByText(tickets, "CANCEL"));

		// a long press on the first ticket uploads that ticket and the stock
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult upload = shadowOf(tickets).getNextStartedActivityForResult();
		assertEquals("talverix.android.activity.soap.SOAPAPPGetSyncTables", upload.intent.getComponent().getClassName());
		assertEquals(Arrays.asList("apps_pos_ticketh_close", "apps_pos_stock"), Arrays.asList(upload.intent.getStringArrayExtra("tables")));
		assertEquals("terminal_id = 'T01' AND serie = 'A' AND numero = 1", upload.intent.getStringArrayExtra("conditions")[0]);

		sync(upload.intent);
		// After the sync the server holds ticket 1, and locally only one of the two closed tickets
		// remains.
		assertEquals(1L, ((Number) f.scalar("SELECT COUNT(*) FROM apps_pos_ticketh_close WHERE numero = 1")).longValue());
		assertEquals(1, db.getRowCount("apps_pos_ticketh_close"));
		// Returning RESULT_OK from the sync screen is what the list waits for; the next press at
		// position 0 then targets the remaining ticket.
		shadowOf(tickets).receiveResult(upload.intent, android.app.Activity.RESULT_OK, new Intent());
		idle();

		// once the sync has taken the closed tickets away, the list is done
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		upload = shadowOf(tickets).getNextStartedActivityForResult();
		sync(upload.intent);
		shadowOf(tickets).receiveResult(upload.intent, android.app.Activity.RESULT_OK, new Intent());
		idle();
		// With both tickets uploaded, the list finishes and reports RESULT_OK to the cart that
		// opened it.
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(tickets).getResultCode());
	}

	/** runs the table sync screen that the intent opens until it says it finished, and confirms that */
	private static void sync(Intent intent) throws Exception {
		// Remembers the dialog shown before this run, so a finished dialog left over from an
		// earlier sync is not taken for this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Robolectric.buildActivity(SOAPAPPGetSyncTables.class, intent).setup();
		// StandInFixture.await polls until a new dialog appears whose message starts with the
		// finished text.
		StandInFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Synchronization finished"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Synchronization finished", shadowOf(done).getMessage().toString());
		// Confirming the dialog and draining the looper ends the run before the caller checks the
		// results.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
