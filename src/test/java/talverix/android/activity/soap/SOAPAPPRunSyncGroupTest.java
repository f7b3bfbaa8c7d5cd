/*
 * Runs SOAPAPPRunSyncGroup on table cash_open with script close_cash while both server and device
 * hold that table. On the server the fixture creates the table, registers it in soap_sync_table
 * with mode 'U' and key column id, and stores a script that sets closed to 1. The device holds two
 * rows with closed = 0. After the activity finishes with RESULT_OK, both sides must hold those two
 * rows, closed.
 */
package talverix.android.activity.soap;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import talverix.android.apps.IntentFactory;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A group sync uploads the device's rows, runs the server script and replaces the rows with the server's. */
@RunWith(RobolectricTestRunner.class)
public class SOAPAPPRunSyncGroupTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void uploadRunScriptAndDownload() throws Exception {
		f = StandInFixture.start();
		// Three statements are sent in one sql call, separated by semicolons.
		f.sql("CREATE TABLE cash_open (id INTEGER PRIMARY KEY, amount DECIMAL(10, 2), closed INTEGER);"
				+ "INSERT INTO soap_sync_table (table_name, table_dbms, source_table, table_mode, table_column_pk) VALUES ('cash_open', 'demo', 'cash_open', 'U', 'id');"
				+ "INSERT INTO soap_script (script_code, script_sql) VALUES ('close_cash', 'UPDATE cash_open SET closed = 1')");
		DatabaseManager db = f.app.getDatabase();
		// The device table is created separately with the same columns; only the device has the
		// two rows inserted below.
		db.execSQL("CREATE TABLE cash_open (id INTEGER PRIMARY KEY, amount DECIMAL(10,2), closed INTEGER)");
		db.execSQL("INSERT INTO cash_open VALUES (1, 12.5, 0)");
		db.execSQL("INSERT INTO cash_open VALUES (2, 7.25, 0)");

		// IntentFactory builds the intent from the class name string; the table list and script
		// code travel as extras.
		Intent intent = IntentFactory.createIntent(f.app, "talverix.android.activity.soap.SOAPAPPRunSyncGroup");
		intent.putExtra("tables", new String[] { "cash_open" });
		intent.putExtra("script", "close_cash");
		Activity sync = Robolectric.buildActivity(SOAPAPPRunSyncGroup.class, intent).setup().get();
		// The activity finishes itself when the group sync ends, so isFinishing marks the end of
		// the run.
		StandInFixture.await(() -> sync.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());

		// Both rows reached the server and the script closed them there.
		assertEquals(2L, ((Number) f.scalar("SELECT COUNT(*) FROM cash_open WHERE closed = 1")).longValue());
		Cursor c = db.rawQuery("SELECT COUNT(*), SUM(closed) FROM cash_open");
		c.moveToFirst();
		assertEquals(2, c.getInt(0));
		// A count of 2 and a SUM(closed) of 2 mean the device now holds two rows, each with closed
		// = 1, taken from the server.
		assertEquals(2, c.getInt(1));
		c.close();
	}
}
