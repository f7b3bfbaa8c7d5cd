/*
 * Tests that drive the SOAPAPPGetSyncTables screen against a server from DataFixture.server() and
 * then read the user database. The sync helper builds the screen from an intent and calls
 * DataFixture.finish on it three times. After that, the tests check the stamp rows through
 * getTableConfig, the downloaded rows, the column metadata and the table MD5. Each test gets a new
 * server in setUp, which tearDown stops before DataFixture.reset().
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import org.robolectric.Robolectric;

import talverix.android.activity.soap.SOAPAPPGetSyncTables;
import talverix.stub.soap.StandInSoapServer;

import java.sql.Types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The synchronized tables of the user database: the server's sync rules are stored as
 * stamps, a first download creates the table with its rows and column metadata, and a later
 * rule refresh keeps what each table's own sync recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class TableSyncTest {

	/**
	 * The server for the current test, created in setUp and stopped in tearDown.
	 */
	private StandInSoapServer server;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		server = DataFixture.server();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		DataFixture.reset();
	}

	/**
	 * The sync screen started for one table, as the local tables screen starts it, or with no
	 * table for the list of the server's rules.
	 */
	private static SOAPAPPGetSyncTables sync(String table) throws Exception {
		// sync_mode_group is false on every run; the tables extra is added only when a table is
		// named.
		Intent intent = new Intent(DataFixture.app(), SOAPAPPGetSyncTables.class).putExtra("sync_mode_group", false);
		if (table != null) {
			intent.putExtra("tables", new String[] { table });
		}
		SOAPAPPGetSyncTables screen = Robolectric.buildActivity(SOAPAPPGetSyncTables.class, intent).setup().get();
		// The tests read the database only after these three finish calls return.
		for (int i = 0; i < 3; i++) {
			DataFixture.finish(screen);
		}
		return screen;
	}

	@Test
	public void firstDownloadCreatesTheTableWithItsRowsAndMetadata() throws Exception {
		sync("customer");

		DatabaseManager db = DataFixture.db();
		// The customer stamp must carry the dbms and primary key column of the server's rule.
		ContentValues stamp = db.getMetaManager().getTableConfig("customer");
		assertEquals("demo", stamp.getAsString("table_dbms"));
		assertEquals("id", stamp.getAsString("table_column_pk"));
		assertEquals(3, db.getRowCount("customer"));
		// Of the three downloaded rows, exactly one must match id 2 with this name and city.
		assertEquals(1, db.getRowCount("customer", "id = 2 AND name = 'Jordi Puig' AND city = 'Barcelona'", null));
		Cursor c = db.rawQuery("SELECT sqltype, typename FROM wic_sync_table_metadata WHERE tabname = ? AND colname = ?",
				new String[] { "customer", "id" });
		assertTrue("metadata of the downloaded columns", c.moveToNext());
		// sqltype holds the java.sql.Types code. The type name is upper-cased before comparing, so
		// the case it is stored in does not matter.
		assertEquals(Types.INTEGER, c.getInt(0));
		assertEquals("INTEGER", c.getString(1).toUpperCase());
		c.close();
		assertNotNull(db.getTableMD5("customer"));
		ColumnInfo name = db.getColumnInfo("customer", "name");
		// getColumnInfo must report the name column as Types.VARCHAR.
		assertEquals(Types.VARCHAR, name.type);
	}

	@Test
	public void ruleRefreshKeepsEachTablesOwnSyncRecord() throws Exception {
		sync("customer");
		DatabaseManager db = DataFixture.db();
		// Records a local sync of customer, with local dbms demo_local and sync_date 1234, which
		// the rule refresh must not overwrite.
		db.getMetaManager().updateSyncTableTimestamp("demo_local", "customer", 1234L, 3, null);
		// Adds a second rule, sales, on the server, so that the refresh brings in a table that has
		// never been synced.
		server.runScript("INSERT INTO soap_sync_table (table_name, table_dbms, table_mode, table_column_pk, table_order)"
				+ " VALUES ('sales', 'demo', 'D', 'id', 1)");

		sync(null);

		ContentValues customer = db.getMetaManager().getTableConfig("customer");
		// Customer keeps the values its own sync recorded, not values from the refreshed rule.
		assertEquals("demo_local", customer.getAsString("local_dbms"));
		assertEquals(1234L, (long) customer.getAsLong("sync_date"));
		ContentValues sales = db.getMetaManager().getTableConfig("sales");
		assertEquals("demo", sales.getAsString("table_dbms"));
		assertNull("a new table has no sync of its own yet", sales.getAsString("local_dbms"));
		assertNull(sales.getAsString("local_column_pk"));
		// A table that has never been synced reads sync_date as 0, not null.
		assertEquals(0L, (long) sales.getAsLong("sync_date"));
	}
}
