/*
 * Checks the offline write queue against the test SOAP server. With the network off, an insert
 * stores one row in wic_soap_set_cache and nothing on the server. With the network back on, one
 * direct run of SoapCacheUploadTask on a new CronTaskManager writes the row to the server and
 * empties the cache.
 */
package talverix.android.service;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import talverix.android.soap.SoapServerClient;
import talverix.android.soap.StandInFixture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The offline write queue. A row change made without network is stored in
 * wic_soap_set_cache; the cron task sends it once the network is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SoapOfflineQueueTest {

	private StandInFixture f;

	@After
	public void stop() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void offlineInsertIsQueuedThenSent() throws Exception {
		f = StandInFixture.start();
		// The network goes off before the client is built and the insert is made.
		f.network(false);
		ContentValues row = new ContentValues();
		row.put("id", Integer.valueOf(9));
		row.put("name", "Queued Customer");
		row.put("city", "Sevilla");
		SoapServerClient client = new SoapServerClient(f.app);
		client.executeInsert("demo", "customer", row);
		assertTrue(client.isCacheUsable());
		assertEquals(1, f.app.getDatabase().getRowCount("wic_soap_set_cache"));
		assertEquals(0L, ((Number) f.scalar("SELECT COUNT(*) FROM customer WHERE id = 9")).longValue());

		f.network(true);
		CronTaskManager manager = new CronTaskManager("cron", f.app);
		// run is called directly, so the every-minute expression plays no part in when the upload
		// happens.
		new SoapCacheUploadTask(manager, manager.getSysCron(), "wic_soap_set_cache", null, "* * * * *", 0).run();
		assertEquals("Sevilla", f.scalar("SELECT city FROM customer WHERE id = 9"));
		assertEquals(0, f.app.getDatabase().getRowCount("wic_soap_set_cache"));
	}
}
