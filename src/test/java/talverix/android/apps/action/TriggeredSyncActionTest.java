/*
 * Robolectric test that runs a tag-triggered core SYNC action against the SOAP server from
 * DataFixture.server() and checks the downloaded rows. setUp creates apps_exp_expense on the
 * server with two rows for U1 and registers it in soap_sync_table. It then builds the device
 * fixture and calls TriggeredActionsTest.syncTag with countdown 0, so the action runs without a
 * countdown screen. tearDown stops the server before resetting the fixture.
 */
package talverix.android.apps.action;

import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.apps.AppsFixture;
import talverix.android.apps.Constants;
import talverix.android.apps.hardware.nfc.TagReaderActivity;
import talverix.android.jdbc.sqlite.DataFixture;
import talverix.stub.soap.StandInSoapServer;

import java.sql.Connection;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tag assigned to a core SYNC action ("sync:/apps_exp_expense") syncs that table: the rows the
 * server has reach the device's table.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggeredSyncActionTest {

	private StandInSoapServer server;

	@Before
	public void setUp() throws Exception {
		AppsFixture.reset();
		server = DataFixture.server();
		// The soap_sync_table row makes apps_exp_expense syncable, with expense_number as its key
		// column; both rows belong to U1, the device's user.
		server.runScript("CREATE TABLE apps_exp_expense (expense_number INTEGER PRIMARY KEY, user_code VARCHAR(20), expense_note VARCHAR(64));"
				+ " INSERT INTO apps_exp_expense VALUES (1, 'U1', 'Taxi'), (2, 'U1', 'Lunch');"
				+ " INSERT INTO soap_sync_table (table_name, table_dbms, table_mode, table_column_pk, table_order)"
				+ " VALUES ('apps_exp_expense', 'demo', 'D', 'expense_number', 2)");
		Application app = (Application) AppsFixture.app();
		AppsFixture.user("U1", null);
		// The device table starts empty, so the two rows counted at the end come from the
		// download.
		AppsFixture.table(Constants.TABLE_EXPENSE);
		TriggeredActionsTest.syncTag(app, 0);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		AppsFixture.reset();
	}

	@Test
	public void tagWithASyncActionDownloadsTheNamedTable() throws Exception {
		NdefMessage message = new NdefMessage(NdefRecord.createUri("talverix:/DOOR1"));
		Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });
		Robolectric.buildActivity(TagReaderActivity.class, tag).setup();
		// The service is built from the intent the reader recorded, and its start command returns
		// before the download completes.
		Robolectric.buildService(ActionsService.class, shadowOf((Application) AppsFixture.app()).getNextStartedService()).create().startCommand(0, 1);

		// the sync ends when the device confirms the download to the server
		boolean done = false;
		// Polls up to 100 times, 100 ms apart (about ten seconds), idling the main looper each
		// pass so posted callbacks run, until the server has a finished download row for the
		// table.
		for (int i = 0; i < 100 && !done; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// A new JDBC connection each pass; try-with-resources closes it together with the
			// result set.
			try (Connection c = server.getConnection(); ResultSet rs = c.createStatement()
					.executeQuery("SELECT COUNT(*) FROM soap_sync_download WHERE table_name = 'apps_exp_expense' AND done IS NOT NULL")) {
				rs.next();
				done = rs.getInt(1) > 0;
			}
		}
		assertEquals(2, AppsFixture.db().getRowCount("apps_exp_expense"));
	}
}
