package talverix.android.crontab.action;

import android.content.ContentValues;
import android.database.Cursor;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.soap.http.WebStudioMessages;

/**
 * Actions for the messages a server attaches to its responses.
 */
public class CrontabActions {

	/**
	 * Keeps a message received in a response header in core_server_messages, under the server's
	 * message id, unless it is already there; the core_server_messages task then shows it.
	 */
	public static void runMessageAction(mainApplication application, WebStudioMessages.WebStudioMessage message) {
		try {
			DatabaseManager db = application.getSecondaryDatabase();
			Cursor c = db.rawQueryArgs("SELECT 1 FROM core_server_messages WHERE message_id = ?",
					new String[] { String.valueOf(message.getCode()) });
			boolean known = c.moveToNext();
			c.close();
			if (!known) {
				ContentValues values = new ContentValues();
				values.put("message_id", message.getCode());
				values.put("message_date", System.currentTimeMillis());
				values.put("message_code", "X-WebStudio-message");
				values.put("message_data", message.getMessage());
				db.insertRow("core_server_messages", values);
			}
		} catch (Exception e) {
			LogUtils2.logError(CrontabActions.class, "runMessageAction", "message " + message, e);
		}
	}
}
