/*
 * Tests that open the core and per-connection user databases through DataFixture and check their
 * tables, indexes, columns and stored version with DatabaseManager's query helpers. Each test
 * starts and ends with DataFixture.reset(), so no database state carries from one test to the
 * next. The upgrade tests build an old state by hand, either an older core_connections table or a
 * lowered wic_version row. They then call close() followed by getDatabase(), so the schema check
 * runs on reopening, and assert on what it changed.
 */
package talverix.android.jdbc.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talverix.android.activity.connections.ConnectionInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The core database and the connection's user database are created with their schema when
 * the app opens them, and an older schema is brought up to date when they are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {

	@Before
	public void setUp() throws Exception {
		// Resetting here as well as in tearDown gives each test fresh databases whatever ran
		// before it.
		DataFixture.reset();
	}

	@After
	public void tearDown() throws Exception {
		DataFixture.reset();
	}

	@Test
	public void opensCoreAndConnectionDatabasesWithTheirTables() {
		// The user database file name checked below uses only the user and host, so the port 8089
		// does not enter it.
		DataFixture.connect(8089);
		DatabaseManager core = DataFixture.app().getSecondaryDatabase();
		DatabaseManager user = DataFixture.app().getDatabase();

		assertTrue(core.isCoreDb());
		assertTrue(core.hasTable("core_connections"));
		assertTrue(core.hasTable("core_printers_wifi"));
		// The core database must not hold the user tables, and the user database must not hold
		// core_connections, as checked below.
		assertFalse(core.hasTable("wic_sync_table_stamps"));

		assertEquals(DatabaseManager.getDatabaseFile("core.db." + ConnectionInfo.computeHash("demo", "127.0.0.1")).getPath(),
				user.getDatabasePath());
		assertTrue(new File(user.getDatabasePath()).exists());
		// Each of the eleven wic_ tables must exist. The table name is passed as the assertion
		// message, so a failure names the missing table.
		for (String t : new String[] { "wic_version", "wic_logs", "wic_soap_get_cache", "wic_soap_set_cache", "wic_user_favorites",
				"wic_user_chat", "wic_sync_table_stamps", "wic_sync_table_metadata", "wic_sync_table_forekeys",
				"wic_sync_table_dbchecks", "wic_sync_table_qchoices" }) {
			assertTrue(t, user.hasTable(t));
		}
		assertFalse(user.hasTable("core_connections"));
		// both cache indexes, the unique one by hash and the one read by purge order
		assertTrue(user.hasIndex("i_wic_soap_get_cache"));
		assertTrue(user.hasIndex("i_wic_soap_get_cache_time"));
	}

	@Test
	public void upgradesAnOldCoreConnectionsTableByAllMissingColumns() {
		DatabaseManager core = DataFixture.app().getSecondaryDatabase();
		// Replacing core_connections with a table that lacks connection_chat_port and
		// connection_encrypted simulates a database made by an older schema.
		core.execSql("DROP TABLE core_connections");
		core.execSql("CREATE TABLE core_connections (connection_id CHAR(32), connection_user_name CHAR(20) NOT NULL,"
				+ " connection_user_password CHAR(64), connection_server_host CHAR(128) NOT NULL,"
				+ " connection_server_port SMALLINT NOT NULL, connection_server_protocol CHAR(10) DEFAULT 'http' NOT NULL,"
				+ " connection_timeout SMALLINT DEFAULT 60 NOT NULL, connection_is_default SMALLINT DEFAULT 0 NOT NULL,"
				+ " connection_req_password SMALLINT DEFAULT 0 NOT NULL, cache_size SMALLINT DEFAULT 500 NOT NULL,"
				+ " enable_debug SMALLINT DEFAULT 0 NOT NULL)");
		// One default row, so that ConnectionInfo below has a connection to read after the
		// upgrade.
		core.execSql("INSERT INTO core_connections (connection_user_name, connection_server_host, connection_server_port,"
				+ " connection_is_default) VALUES ('demo', '127.0.0.1', 8089, 1)");

		// Closing and reopening runs the open-time schema check, which must add the missing
		// columns to the existing table and keep its row.
		core.close();
		core.getDatabase();

		assertTrue(core.hasColumn("core_connections", "connection_chat_port"));
		assertTrue(core.hasColumn("core_connections", "connection_encrypted"));
		// the connection is read with every column after the upgrade
		ConnectionInfo info = new ConnectionInfo(DataFixture.app(), core);
		assertEquals("demo", info.getUserName());
		// The row was inserted before the encryption column existed, and it must read as not
		// encrypted.
		assertFalse(info.isEncrypted());
	}

	@Test
	public void newerAppVersionDropsTheSoapCachesOnce() {
		DatabaseManager user = DataFixture.db();
		ContentValues v = new ContentValues();
		v.put("http_md5", "0123456789abcdef0123456789abcdef");
		v.put("http_time_set", 1L);
		v.put("http_time_get", 1L);
		v.put("http_size", 0);
		user.insert("wic_soap_get_cache", v);
		user.execSql("INSERT INTO wic_sync_table_stamps (table_dbms, table_order, table_name, table_mode, table_query_limit)"
				+ " VALUES ('demo', 1, 'customer', 'M', 0)");

		// the stored structure version is older than the app's
		user.execSql("UPDATE wic_version SET version = -1");
		// Reopening with a stored version below the app's must empty wic_soap_get_cache but leave
		// the one wic_sync_table_stamps row.
		user.close();
		user.getDatabase();

		assertEquals(0, user.getRowCount("wic_soap_get_cache"));
		assertEquals(1, user.getRowCount("wic_sync_table_stamps"));
		Cursor c = user.rawQuery("SELECT version FROM wic_version");
		assertTrue(c.moveToNext());
		// The version is rewritten to a non-negative value, and exactly one version row remains.
		assertTrue(c.getInt(0) >= 0);
		assertFalse(c.moveToNext());
		c.close();

		// same version: the cache stays
		user.insert("wic_soap_get_cache", v);
		// A second reopen, now at the current version, must keep the cache entry, so the drop
		// happens once.
		user.close();
		user.getDatabase();
		assertEquals(1, user.getRowCount("wic_soap_get_cache"));
	}

	@Test
	public void purgeKeepsTheMostRecentlyReadCacheEntries() {
		DatabaseManager user = DataFixture.db();
		user.beginWork(false);
		for (int i = 0; i < 505; i++) {
			ContentValues v = new ContentValues();
			// Each row gets a distinct 32-character zero-padded hash; for example, i = 7 gives 31
			// zeros followed by 7. Because the hashes differ, the unique hash index accepts all
			// 505 rows.
			v.put("http_md5", String.format("%032d", i));
			v.put("http_time_set", (long) i);
			// http_time_get equals i, so the read times run from 0 to 504.
			v.put("http_time_get", (long) i);
			v.put("http_size", 0);
			user.insert("wic_soap_get_cache", v);
		}
		user.commitWork();

		user.getMetaManager().purgeSoapCache();

		// The 505 rows drop to 500. The five removed must be those with http_time_get 0 to 4, the
		// least recently read.
		assertEquals(500, user.getRowCount("wic_soap_get_cache"));
		assertEquals(0, user.getRowCount("wic_soap_get_cache", "http_time_get < 5", null));
	}
}
