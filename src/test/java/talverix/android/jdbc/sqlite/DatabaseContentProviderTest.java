package talverix.android.jdbc.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talverix.android.log.LogUtils2;
import talverix.stub.soap.StandInSoapServer;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The content provider the field apps read and write the local tables through, its
 * pseudo-tables (@CONFIG, @REMOTESQL) and calls (BEGINWORK, COMMITWORK, ROLLBACKWORK, EXEC_SQL).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseContentProviderTest {

	/**
	 * Started only by the remote tests; tearDown stops it when it is set.
	 */
	private StandInSoapServer server;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		DataFixture.reset();
		resolver = DataFixture.app().getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		DataFixture.reset();
	}

	@Test
	public void insertsQueriesAndNotifiesTheTableUri() throws Exception {
		DataFixture.connect(8089);
		DataFixture.customers();
		Uri uri = DatabaseContentProvider.buildUri("customer");
		final CountDownLatch changed = new CountDownLatch(1);
		// A null handler makes onChange run on the notifying thread, and the latch lets the test
		// wait for that call.
		resolver.registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed.countDown();
			}
		});

		ContentValues v = new ContentValues();
		v.put("id", 4);
		v.put("name", "Pau Serra");
		v.put("city", "Girona");
		Uri row = resolver.insert(uri, v);

		assertNotNull(row);
		assertTrue("observers of the table hear of the insert", changed.await(5, TimeUnit.SECONDS));
		Cursor c = resolver.query(uri, new String[] { "name" }, "city = ?", new String[] { "Girona" }, null);
		assertTrue(c.moveToNext());
		assertEquals("Pau Serra", c.getString(0));
		c.close();
		// With four rows now, the limit query parameter cuts the id-ordered result to two.
		c = resolver.query(DatabaseContentProvider.buildUri("customer").buildUpon().appendQueryParameter("limit", "2").build(),
				null, null, null, "id");
		assertEquals(2, c.getCount());
		c.close();
	}

	@Test
	public void callsRunTransactionsAndSql() {
		DataFixture.connect(8089);
		DataFixture.customers();
		Uri authority = DatabaseContentProvider.buildUri("");
		Uri uri = DatabaseContentProvider.buildUri("customer");

		resolver.call(authority, "BEGINWORK", null, null);
		// Jordi Puig is the one Barcelona row; rolling back restores all three rows.
		assertEquals(1, resolver.delete(uri, "city = ?", new String[] { "Barcelona" }));
		resolver.call(authority, "ROLLBACKWORK", null, null);
		assertEquals(3, DataFixture.db().getRowCount("customer"));

		resolver.call(authority, "BEGINWORK", null, null);
		ContentValues v = new ContentValues();
		v.put("balance", 10);
		// Ana Lopez and Marta Ruiz are the two Madrid rows.
		assertEquals(2, resolver.update(uri, v, "city = ?", new String[] { "Madrid" }));
		resolver.call(authority, "COMMITWORK", null, null);
		assertFalse(DataFixture.db().isInTransaction());
		assertEquals(2, DataFixture.db().getRowCount("customer", "balance = 10", null));

		resolver.call(authority, "EXEC_SQL", "DELETE FROM customer WHERE id = 1", null);
		// Only id 1 is removed, since the earlier delete was rolled back, so three rows become
		// two.
		assertEquals(2, DataFixture.db().getRowCount("customer"));

		try {
			// The SQL error reaches the caller as a SQLiteException, not as an empty result.
			resolver.call(authority, "EXEC_SQL", "DELETE FROM no_such_table", null);
			fail("bad SQL is reported to the caller");
		} catch (SQLiteException expected) {
		}
	}

	@Test
	public void anotherThreadsLogWaitsForTheTransactionWithoutBlockingIt() throws Exception {
		DataFixture.connect(8089);
		DataFixture.customers();
		Uri authority = DatabaseContentProvider.buildUri("");
		resolver.call(authority, "BEGINWORK", null, null);
		// a service thread logs meanwhile; its log row waits for the transaction's connection
		Thread logger = new Thread(() -> LogUtils2.log("W", "CronChecker", "run", "logged during a transaction"));
		logger.start();
		// Gives the logger up to 300 ms; it may still be waiting when the insert below runs inside
		// the transaction.
		logger.join(300);

		ContentValues v = new ContentValues();
		v.put("id", 5);
		v.put("name", "Nuria Vidal");
		resolver.insert(DatabaseContentProvider.buildUri("customer"), v);
		resolver.call(authority, "COMMITWORK", null, null);
		// Once the commit releases the connection the logger can finish. The asserts check that it
		// did, and that both the insert and the log row landed.
		logger.join(5000);

		assertFalse(logger.isAlive());
		assertEquals(4, DataFixture.db().getRowCount("customer"));
		assertEquals(1, DataFixture.db().getRowCount("wic_logs", "log_message = ?", new String[] { "logged during a transaction" }));
	}

	@Test
	public void configTellsTheConnection() {
		DataFixture.connect(8089);
		Cursor c = resolver.query(DatabaseContentProvider.buildUri("@CONFIG"), null, null, null, null);
		HashMap<String, String> config = new HashMap<String, String>();
		// Each @CONFIG row holds a key in column 0 and its value in column 1.
		while (c.moveToNext()) {
			config.put(c.getString(0), c.getString(1));
		}
		c.close();
		assertEquals("demo", config.get("user"));
		assertTrue(config.get("url"), config.get("url").contains("127.0.0.1:8089"));
	}

	@Test
	public void remoteSqlRunsOnTheServerDatabaseOfTheSyncedTables() throws Exception {
		server = DataFixture.server();
		// Only the stamp is local here: no customer table is created, so the rows come from the
		// server's example data.
		DataFixture.stamp("customer", "demo");

		Cursor c = resolver.query(DatabaseContentProvider.buildUri("@REMOTESQL"), null,
				"SELECT name, city FROM customer WHERE balance > 50 ORDER BY id", null, null);

		// Two of the server's customers pass balance > 50.
		assertEquals(2, c.getCount());
		assertTrue(c.moveToNext());
		assertEquals("Ana Lopez", c.getString(c.getColumnIndexOrThrow("name")));
		assertTrue(c.moveToNext());
		assertEquals("Barcelona", c.getString(c.getColumnIndexOrThrow("city")));
		c.close();
	}

	@Test
	public void cachedRemoteSqlGivesItsRowsToEveryCaller() throws Exception {
		server = DataFixture.server();
		DataFixture.stamp("customer", "demo");
		String sql = "SELECT name FROM customer WHERE balance > 50 ORDER BY id";

		for (int i = 0; i < 2; i++) {
			// The sort-order argument carries "cache". The second pass must get the same two rows
			// as the first, with nothing after them.
			Cursor c = resolver.query(DatabaseContentProvider.buildUri("@REMOTESQL"), null, sql, null, "cache");
			assertTrue(c.moveToNext());
			assertEquals("Ana Lopez", c.getString(0));
			assertTrue(c.moveToNext());
			assertFalse(c.moveToNext());
			c.close();
		}
	}

	@Test
	public void requestSyncDownloadsTheNamedTables() throws Exception {
		server = DataFixture.server();
		// a rule the server gives after the app's own cron loaded its rules, and its stamp
		server.runScript("INSERT INTO soap_sync_table (table_name, table_dbms, table_mode, table_column_pk, table_order)"
				+ " VALUES ('sales', 'demo', 'D', 'id', 2)");
		// Stamped locally after the server rule is added, as the server's sync rules would leave
		// it.
		DataFixture.stamp("sales", "demo");
		Bundle extras = new Bundle();
		// The padded name still matches, as the OK status and the four downloaded rows show.
		extras.putStringArray("tables", new String[] { " sales " });

		Bundle result = resolver.call(DatabaseContentProvider.buildUri(""), "REQUEST_SYNC", null, extras);

		assertEquals(java.util.Arrays.asList("OK"), result.getStringArrayList("status"));
		assertEquals(4, DataFixture.db().getRowCount("sales"));
	}

	@Test
	public void requestSyncThatStopsWaitingReportsTheError() throws Exception {
		server = DataFixture.server();
		DataFixture.stamp("customer", "demo");
		Bundle extras = new Bundle();
		extras.putStringArray("tables", new String[] { "customer" });

		// the caller's thread is interrupted, so it stops waiting for the sync
		Thread.currentThread().interrupt();
		// With the interrupt flag set, the call returns a Bundle holding the InterruptedException
		// under ERROR instead of throwing.
		Bundle result = resolver.call(DatabaseContentProvider.buildUri(""), "REQUEST_SYNC", null, extras);
		// Clears the flag so it does not reach later calls or tearDown.
		Thread.interrupted();

		assertTrue(String.valueOf(result.keySet()), result.get("ERROR") instanceof InterruptedException);
	}

	@Test
	public void remoteEditsGoToTheServerAndItsRejectionReachesTheCaller() throws Exception {
		server = DataFixture.server();
		DataFixture.stamp("customer", "demo");
		// sales is not a local table, so REMOTE@sales goes to the server
		Uri sales = DatabaseContentProvider.buildUri("REMOTE@sales");

		// The server's four example sales rows drop to three.
		assertEquals(1, resolver.delete(sales, "id = ?", new String[] { "4" }));
		try (java.sql.Connection c = server.getConnection(); java.sql.ResultSet rs = c.createStatement()
				.executeQuery("SELECT COUNT(*) FROM sales")) {
			rs.next();
			assertEquals(3, rs.getInt(1));
		}

		ContentValues dup = new ContentValues();
		dup.put("id", 1);
		dup.put("region", "North");
		try {
			// The duplicate key fails on the server and comes back here as a SQLiteException.
			resolver.insert(sales, dup);
			fail("a duplicate key is rejected by the server");
		} catch (SQLiteException expected) {
		}
	}

	@Test
	public void remoteUpdateFindsTheRowByTheKeyInItsArgs() throws Exception {
		server = DataFixture.server();
		DataFixture.stamp("customer", "demo");
		ContentValues qty = new ContentValues();
		qty.put("qty", 9);

		// The id = ? selection and its argument pick the row, so only row 2 ends up with qty 9.
		assertEquals(1, resolver.update(DatabaseContentProvider.buildUri("REMOTE@sales"), qty, "id = ?", new String[] { "2" }));
		try (java.sql.Connection c = server.getConnection(); java.sql.ResultSet rs = c.createStatement()
				.executeQuery("SELECT id FROM sales WHERE qty = 9")) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertFalse(rs.next());
		}
	}
}
