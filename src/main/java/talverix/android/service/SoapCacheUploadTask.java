/*
 * A scheduled task that replays the current user's cached SOAP requests from wic_soap_set_cache in
 * the main database, one uncached call per row in http_time order. It does nothing offline or when
 * the table does not exist.
 */
package talverix.android.service;

import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapRequest;
import talverix.android.soap.SoapServerClient;

import java.io.InputStream;
import java.sql.Types;

/**
 * Sends again, oldest first, the SOAP updates that were stored in wic_soap_set_cache while the
 * server could not be reached. A sent update leaves the cache; a failed one counts the attempt and
 * its cause, and stops this run, so the updates keep their order.
 */
class SoapCacheUploadTask extends CronTask {

	final CronTaskManager manager;

	SoapCacheUploadTask(CronTaskManager manager, CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
		super(scheduler, table, icon, schedule, delta);
		this.manager = manager;
	}

	@Override
	public void run() {
		if (manager.app.isOffline()) {
			recordError("No network connection");
			return;
		}
		try {
			DatabaseManager db = manager.app.getDatabase();
			if (!db.hasTable("wic_soap_set_cache")) {
				recordInfo("no cache");
				return;
			}
			SoapServerClient client = new SoapServerClient(manager.app);
			Cursor c = db.rawQueryArgs("SELECT rowid, http_data FROM wic_soap_set_cache WHERE http_user = ? ORDER BY http_time",
					new String[] { manager.app.getConnection().getUserName() });
			// Counts the rows deleted in this run. After a break, the recordInfo below still
			// reports the rows sent before the failure.
			int sent = 0;
			try {
				while (c.moveToNext()) {
					long rowid = c.getLong(0);
					InputStream in = null;
					// cause stays null when invokeUncachedGet returns null without throwing; the
					// row is then stamped "no response".
					String cause = null;
					try {
						in = client.invokeUncachedGet(new SoapRequest(client, c.getString(1)));
					} catch (Exception e) {
						cause = e.toString();
					}
					if (in == null) {
						db.execWithParams("UPDATE wic_soap_set_cache SET http_count = http_count + 1, http_cause = ? WHERE rowid = ?",
								new int[] { Types.CHAR, Types.INTEGER }, new Object[] { cause != null ? cause : "no response", rowid });
						recordError("Update not sent: " + cause);
						// Breaking here leaves the failed row and every later row in the cache
						// with their http_time unchanged. The next run starts again from the
						// failed row.
						break;
					}
					// The response body is not read, only closed. The row is deleted only after a
					// non-null response.
					in.close();
					db.execWithParams("DELETE FROM wic_soap_set_cache WHERE rowid = ?", new int[] { Types.INTEGER }, new Object[] { rowid });
					sent++;
				}
			} finally {
				c.close();
			}
			recordInfo(sent + " update(s) sent");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error sending wic_soap_set_cache", ex);
		}
	}
}
