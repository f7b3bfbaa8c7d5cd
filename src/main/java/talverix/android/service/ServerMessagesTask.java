/*
 * A scheduled task that fetches the server's message board over SOAP. It inserts into
 * core_server_messages each message whose msg_id is not stored yet, then posts one notification
 * with the count of new ones. It does nothing offline, and errors are recorded on the task and
 * logged.
 */
package talverix.android.service;

import android.content.ContentValues;
import android.database.Cursor;

import talverix.android.crontab.CronScheduler;
import talverix.android.crontab.CronTask;
import talverix.android.jdbc.data.ExtendedResultSet;
import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.soap.SoapServerClient;
import talverix.android.soap.parsers.SqlResponseParser;

/**
 * Fetches the server's messages for this user (the message board: msg_id, msg_type, msg_text, as
 * the desktop reads them) and keeps the ones not seen yet in core_server_messages; the user is told
 * of new ones in a notification.
 */
class ServerMessagesTask extends CronTask {

	final CronTaskManager manager;

	ServerMessagesTask(CronTaskManager manager, CronScheduler scheduler, String table, byte[] icon, String schedule, int delta) {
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
			SqlResponseParser parser = new SoapServerClient(manager.app).getMessagesBoard();
			ExtendedResultSet rs = parser.getResult();
			int added = 0;
			// A null result set is treated as an empty board, giving zero new messages and no
			// notification.
			while (rs != null && rs.next()) {
				int id = rs.getInt("msg_id");
				// Checks for duplicates by message_id. A message already stored by an earlier run
				// is skipped, so repeated fetches of the same board add nothing.
				Cursor c = db.rawQueryArgs("SELECT 1 FROM core_server_messages WHERE message_id = ?", new String[] { String.valueOf(id) });
				boolean known = c.moveToNext();
				c.close();
				if (known) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("message_id", id);
				// message_date is the time this device stored the message, not a date sent by the
				// server. msg_type is kept as its decimal string, so type 3 becomes "3".
				values.put("message_date", System.currentTimeMillis());
				values.put("message_code", String.valueOf(rs.getInt("msg_type")));
				values.put("message_data", rs.getString("msg_text"));
				db.insertRow("core_server_messages", values);
				added++;
			}
			if (added > 0) {
				NotificationHelper.createNotification(manager.app, NotificationType.NOTIFICATION_SYNC_NEW_DATA, "Messages",
						added + " new message(s)");
			}
			recordInfo(added + " new message(s)");
		} catch (Exception ex) {
			recordError(ex.toString());
			LogUtils2.log("E", this, "Crontab.run", "Error fetching core_server_messages", ex);
		}
	}
}
