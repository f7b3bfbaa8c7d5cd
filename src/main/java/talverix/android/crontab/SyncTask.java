package talverix.android.crontab;

import android.database.Cursor;

import talverix.android.jdbc.sqlite.DatabaseManager;
import talverix.android.log.LogUtils2;
import talverix.android.mainApplication;
import talverix.android.notification.NotificationHelper;
import talverix.android.notification.NotificationType;
import talverix.android.soap.SoapServerClient;

import java.util.Date;
import java.util.HashMap;

/**
 * Synchronizes one table of wic_sync_table_stamps on its crontab schedule, by its mode: U and M
 * upload the local rows that match the upload rule (U deleting them once the server has them), D
 * and M download the rows changed since the last sync, N downloads the whole table.
 */
public class SyncTask extends CronTask {

	private final mainApplication app;
	/** Whether new rows downloaded are told to the user in a notification */
	private final boolean notify;
	private final String dbms;
	private final String mode;
	private final String keyColumn;
	private final String lastModifiedColumn;
	private final String uploadCondition;
	private final String deleteCondition;

	/**
	 * Reads the cursor's current row of wic_sync_table_stamps. A forced task runs at its next
	 * scheduling whatever its schedule says.
	 */
	public SyncTask(CronScheduler scheduler, mainApplication app, Cursor cursor, boolean notify, boolean force) {
		super(scheduler, cursor.getString(cursor.getColumnIndexOrThrow("table_name")), null,
				cursor.getString(cursor.getColumnIndexOrThrow("crontab_schedule")),
				cursor.getInt(cursor.getColumnIndexOrThrow("crontab_delay")));
		this.app = app;
		this.notify = notify;
		this.dbms = cursor.getString(cursor.getColumnIndexOrThrow("table_dbms"));
		this.mode = cursor.getString(cursor.getColumnIndexOrThrow("table_mode"));
		this.keyColumn = cursor.getString(cursor.getColumnIndexOrThrow("table_column_pk"));
		this.lastModifiedColumn = cursor.getString(cursor.getColumnIndexOrThrow("table_column_lastmodified"));
		this.uploadCondition = cursor.getString(cursor.getColumnIndexOrThrow("table_condition_upload"));
		this.deleteCondition = cursor.getString(cursor.getColumnIndexOrThrow("table_condition_delete"));
		if (force) {
			forceRun();
		}
	}

	@Override
	public void run() {
		if (app.isOffline()) {
			recordError("No network connection");
			return;
		}
		try {
			DatabaseManager db = app.getDatabase();
			SoapServerClient client = new SoapServerClient(app);
			int rows = db.hasTable(name) ? db.getRowCount(name) : -1;
			if (("U".equals(mode) || "M".equals(mode)) && rows > 0) {
				int[] counts = client.uploadAndDeleteTable(dbms, name, uploadCondition, deleteCondition, false, "U".equals(mode));
				recordInfo("Uploaded " + counts[0] + " row(s), deleted " + counts[1]);
			}
			if ("D".equals(mode) || "M".equals(mode) || "N".equals(mode)) {
				// Rows changed since the last sync, when the table has rows and a timestamp column
				// to compare; else the whole table.
				Date since = null;
				if (!"N".equals(mode) && rows > 0 && lastModifiedColumn != null) {
					since = new Date(db.getSyncLog().getLastSyncTime(name));
				}
				int[] counts = client.downloadTable(dbms, name, mode, deleteCondition != null, null, null, keyColumn, since,
						new HashMap());
				recordInfo("Downloaded " + counts[1] + " row(s), deleted " + counts[0]);
				if (notify && counts[1] > 0) {
					NotificationHelper.createNotification(app, NotificationType.NOTIFICATION_SYNC_NEW_DATA, name,
							counts[1] + " new row(s)");
				}
			}
		} catch (Exception e) {
			recordError(e.toString());
			LogUtils2.log("E", this, "run", "Error synchronizing table " + name, e);
		}
	}
}
