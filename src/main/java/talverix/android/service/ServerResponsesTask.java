/*
 * A scheduled task that collects every row of core_server_responses, each with the first
 * attachment found for it in core_server_responses_b. It sends them all in one
 * sendMessageResponses call, then deletes each sent response and its attachments. It does nothing
 * offline, and errors are recorded on the task and logged.
 */
package talverix.android.service;

import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.soap.SoapServerClient;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

/**
 * Sends the server the device's responses to its messages (core_server_responses, each with its
 * first attachment of core_server_responses_b), and removes them once sent.
 */
class ServerResponsesTask extends CronTask {

	final CronTaskManager manager;

	ServerResponsesTask(CronTaskManager manager, CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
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
			DatabaseManager db = manager.app.getSecondaryDatabase();
			ArrayList<Long> rowids = new ArrayList<Long>();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<Date> dates = new ArrayList<Date>();
			ArrayList<String> types = new ArrayList<String>();
			ArrayList extra = new ArrayList();
			Cursor c = db.rawQuery("SELECT rowid, message_id, response_date, response_data FROM core_server_responses ORDER BY rowid");
			while (c.moveToNext()) {
				rowids.add(c.getLong(0));
				ids.add(c.getInt(1));
				dates.add(new Date(c.getLong(2)));
				data.add(c.getString(3));
				// Only the first attachment by rowid is sent, but all attachments of the response
				// are deleted after sending.
				Cursor b = db.rawQueryArgs("SELECT response_type, response_blob FROM core_server_responses_b WHERE parent_rowid = ? ORDER BY rowid",
						new String[] { String.valueOf(c.getLong(0)) });
				if (b.moveToNext()) {
					types.add(b.getString(0));
					extra.add(b.getBlob(1));
				} else {
					types.add("");
					extra.add(new byte[0]);
				}
				b.close();
			}
			c.close();
			if (rowids.isEmpty()) {
				recordInfo("no responses to send");
				return;
			}
			int n = rowids.size();
			new SoapServerClient(manager.app).sendMessageResponses(ids.toArray(new Integer[n]), data.toArray(new String[n]),
					dates.toArray(new Date[n]), types.toArray(new String[n]), extra);
			// Deletion happens only after a successful call, and attachments are removed before
			// their parent row. If the call throws, all responses remain for the next run.
			for (Long rowid : rowids) {
				db.execWithParams("DELETE FROM core_server_responses_b WHERE parent_rowid = ?", new int[] { Types.INTEGER }, new Object[] { rowid });
				db.execWithParams("DELETE FROM core_server_responses WHERE rowid = ?", new int[] { Types.INTEGER }, new Object[] { rowid });
			}
			recordInfo(n + " response(s) sent");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error sending core_server_responses", ex);
		}
	}
}
